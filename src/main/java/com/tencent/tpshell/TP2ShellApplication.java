/*
 * Application subclass that, after the base onCreate, acts only in the main process. It first
 * writes a four-byte CRC32 file derived from its id, key and a marker string, and then calls the
 * static initEx(int, String) of a class named by string through EasyJNI. A failed write is only
 * printed, so initialization still runs.
 */
package com.tencent.tpshell;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.zip.CRC32;

public class TP2ShellApplication extends TPShellApplication {
    private final int appId = 2147475117;
    private final String appKey = "APP_KEY_PLACE_HOLDER";
    /**
     * Looked up by name through EasyJNI rather than linked at compile time.
     */
    private final String className = "com.tencent.tersafe2.TP2Sdk";

    @Override
    public void onCreate() {
        super.onCreate();

        initTP2();
    }

    private void initTP2() {

        if (isMainProcess()) {

            // Written before initEx is invoked.
            writeTP2Info(this);

            String initMethodName = "initEx";
            Class[] paramsTypeArray = new Class[]{int.class, String.class};
            Object[] paramsDataArray = new Object[]{appId, appKey};
            EasyJNI.invokeStaticMethod(className, initMethodName, paramsTypeArray, paramsDataArray);
        }
    }


    // Writes a little-endian CRC32 of the TP2 settings to the app's files directory.
    private void writeTP2Info(Context context) {
        File appFilesDir = getFilesDir();
        File file = new File(appFilesDir, "shell_tp2_info");
        // %s turns the int into its decimal digits, and the three parts are joined with no
        // separators.
        String content = String.format("%s%s%s", appId, appKey, "HAS_TP2_PLACE_HOLDER");
        CRC32 crc32 = new CRC32();
        // getBytes uses the platform default charset.
        crc32.update(content.getBytes());
        long crc32Value = crc32.getValue();

        ByteBuffer byteBuffer = ByteBuffer.allocate(4);
        byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
        // The CRC fits in 32 bits, so the cast keeps every bit; 0x12345678 is stored as bytes 78
        // 56 34 12.
        byteBuffer.putInt((int) crc32Value);

        FileOutputStream fileOutputStream = null;
        try {
            // Opening the stream overwrites any earlier file.
            fileOutputStream = new FileOutputStream(file);
            fileOutputStream.write(byteBuffer.array());
            fileOutputStream.flush();

        } catch (Throwable e) {
            e.printStackTrace();
        } finally {
            // Stays null when opening failed, so there is nothing to close.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
}
