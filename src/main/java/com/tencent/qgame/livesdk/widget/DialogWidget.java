/*
 * Wraps a dialog layout with a title, a content text, and cancel and confirm buttons, all found
 * among this view's children. initUI() must run after those children exist, such as after
 * inflation; until it does, every setter below reads a null field.
 */
package com.tencent.qgame.livesdk.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qgame.livesdk.R;

public class DialogWidget extends RelativeLayout{
  private TextView mTitle;
  private TextView mContent;

  private Button mCancelButton;
  private Button mConfirmButton;

  public DialogWidget(Context context) {
    super(context);
  }

  public DialogWidget(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public DialogWidget(Context context, AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
  }

  /**
   * Looks views up by id within this layout, so each id must be present in the inflated children
   * or its field stays null.
   */
  public void initUI(){
    mTitle = (TextView)findViewById(R.id.widget_dialog_title);
    mContent = (TextView)findViewById(R.id.widget_dialog_content);
    mCancelButton = (Button)findViewById(R.id.widget_dialog_cancel);
    mConfirmButton = (Button)findViewById(R.id.widget_dialog_confirm);
  }

  public void setTitle(String title){
    mTitle.setText(title);
  }

  public void setContent(String content){
    mContent.setText(content);
  }

  public void setCancelText(String cancel){
    mCancelButton.setText(cancel);
  }

  public void setConfirmText(String confirm){
    mConfirmButton.setText(confirm);
  }

  /**
   * OnClickListener here is View.OnClickListener, inherited through RelativeLayout.
   */
  public void setOnCancelClickListener(OnClickListener listener) {
    mCancelButton.setOnClickListener(listener);
  }

  public void setOnConfirmClickListener(OnClickListener listener) {
    mConfirmButton.setOnClickListener(listener);
  }
}
