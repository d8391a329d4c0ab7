/*
 * Downloads a remote config, caches it in shared preferences, and uses its HWBlackConfig section
 * to decide whether this device is supported. getInstance returns the singleton, and init must run
 * first: it loads the cached body and its Last-Modified date and creates a main-thread Handler.
 * fetchConfig starts a ConfigFetchThread, which calls fetchFromServer. A 200 body is
 * Base64-decoded, decrypted by RsaDecryptor and stored, while a 304 reuses the cache; both then go
 * to applyBlackConfig. applyBlackConfig sets the static blocked flag that isSupported reads and
 * sends a broadcast. Failed fetches post ConfigResetTask to the handler to release the fetching
 * flag.
 */
package com.tencent.rtmp.net;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.util.Base64;

import com.tencent.rtmp.TXLog;
import com.tencent.rtmp.TXRtmpApi;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.Key;
import java.security.KeyFactory;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

public class ServerConfig
{
  /**
   * Starts false, so isSupported returns true until a fetched config blocks the device; being
   * static, it holds for the whole process.
   */
  private static boolean blocked = false;
  /**
   * Set once by the first init; applyBlackConfig sends its broadcast only when this is non-null.
   */
  private static Context appContext = null;
  protected static volatile ServerConfig instance;
  SharedPreferences.Editor editor;
  /**
   * Set by fetchConfig and cleared only through clearFetching, so after a 200 or 304 it stays set
   * and later fetchConfig calls start nothing.
   */
  static boolean fetching = false;
  Handler handler = null;
  /**
   * Both this date and localConfig must be non-empty before a conditional request is sent; both
   * are empty until loaded or fetched.
   */
  String lastModified = "";
  String localConfig = "";
  SharedPreferences prefs;
  
  /**
   * Always returns false, the value just stored.
   */
  static boolean clearFetching()
  {
    fetching = false;
    return false;
  }
  
  private ServerConfig() {}
  
  /**
   * Double-checked locking; the volatile field lets other threads see the fully built instance
   * once it is set.
   */
  public static ServerConfig getInstance()
  {
    if (instance == null) {
      synchronized (ServerConfig.class)
      {
        if (instance == null) {
          instance = new ServerConfig();
        }
      }
    }
    return instance;
  }
  
  /**
   * Only the first context is kept; later calls only create the main-thread handler if it is
   * missing.
   */
  public final void init(Context context)
  {
    if (appContext == null)
    {
      appContext = context;
      // Keeps both cached values, under the keys last_modify and local_config, in a private
      // preferences file.
      this.prefs = context.getSharedPreferences("serverconfig", Context.MODE_PRIVATE);
      this.editor = this.prefs.edit();
      if (this.prefs != null) {
        try
        {
          this.lastModified = this.prefs.getString("last_modify", "");
          this.localConfig = this.prefs.getString("local_config", "");
        }
        catch (ClassCastException exception)
        {
          // A stored value of another type wipes the whole file and leaves both fields empty, so
          // the next fetch is unconditional.
          this.editor.clear();
          this.editor.commit();
          TXLog.d("ServerConfig", "local config is invalid " + exception);
        }
      }
    }
    if (this.handler == null) {
      // The handler uses the main looper, so posted ConfigResetTasks run on the main thread.
      this.handler = new Handler(context.getMainLooper());
    }
  }
  
  public static boolean isSupported()
  {
    // Reflects the last applyBlackConfig result, or true before any config has been applied.
    return !blocked;
  }
  
  /**
   * Only one fetch thread runs at a time. The flag is reset by clearFetching, which
   * ConfigResetTask runs after a failed fetch or a status other than 200 and 304.
   */
  public final void fetchConfig()
  {
    if (!fetching)
    {
      fetching = true;
      new ConfigFetchThread(this).start();
    }
  }
  
  private static void applyBlackConfig(String config)
  {
    try
    {
      // A missing HWBlackConfig, InfoList, Manufacture or Model throws, and the catch below only
      // logs it, leaving blocked unchanged and sending no broadcast.
      JSONObject blackConfig = new JSONObject(config).getJSONObject("HWBlackConfig");
      // Without the key, the minimum API is 16.
      int minSupportApi = blackConfig.has("HWMiniSupportAPI") ? blackConfig.getInt("HWMiniSupportAPI") : 16;
      if (Build.VERSION.SDK_INT >= minSupportApi)
      {
        JSONArray infoList = blackConfig.getJSONArray("InfoList");
        // Only the first entry whose manufacturer and model both match, ignoring case, is used,
        // because the loop breaks after it. When no entry matches, blocked keeps its previous
        // value.
        for (int index = 0; index < infoList.length(); index++)
        {
          JSONObject info = infoList.getJSONObject(index);
          if ((!info.getString("Manufacture").equalsIgnoreCase(Build.MANUFACTURER)) || (!info.getString("Model").equalsIgnoreCase(Build.MODEL))) {
            continue;
          }
          blocked = true;
          // a listed device is allowed again when it is above every excluded API level and SDK version given for it
          boolean hasExcludeApi = false;
          boolean apiExcluded = false;
          if (info.has("ExcludeAPI"))
          {
            hasExcludeApi = true;
            // Strictly greater: a device exactly at ExcludeAPI stays blocked.
            apiExcluded = Build.VERSION.SDK_INT > info.getInt("ExcludeAPI");
          }
          boolean hasExcludeSdk = false;
          boolean sdkExcluded = false;
          if (info.has("ExcludeSDK"))
          {
            hasExcludeSdk = true;
            // Falls back to 0.0.0 when the SDK version cannot be read; otherwise it is formatted
            // as major.minor.patch.
            String sdkVersion = "0.0.0";
            int[] version = TXRtmpApi.getSDKVersion();
            if ((version != null) && (version.length >= 3)) {
              sdkVersion = String.format("%d.%d.%d", version[0], version[1], version[2]);
            } else {
              TXLog.e("ServerConfig", "TXRtmpApi.getSDKVersion failed");
            }
            // The versions are compared as text, character by character and ignoring case, not as
            // numbers.
            sdkExcluded = sdkVersion.compareToIgnoreCase(info.getString("ExcludeSDK")) > 0;
          }
          // E.g. an entry with only ExcludeAPI 21 unblocks an API 23 device; with ExcludeSDK as
          // well, both limits must be exceeded; with neither key the device stays blocked.
          if (hasExcludeApi)
          {
            if (hasExcludeSdk)
            {
              if ((apiExcluded) && (sdkExcluded)) {
                blocked = false;
              }
            }
            else if (apiExcluded) {
              blocked = false;
            }
          }
          else if ((hasExcludeSdk) && (sdkExcluded)) {
            blocked = false;
          }
          break;
        }
        // The broadcast goes out whenever the list was checked, matched or not, once init has
        // stored a context.
        if (appContext != null)
        {
          Intent intent = new Intent("com.tencent.rtmp.net.serverconfig.get");
          appContext.sendBroadcast(intent);
        }
        return;
      }
      // Reached only when SDK_INT is below the minimum: the device is blocked whatever the list
      // says, and no broadcast is sent.
      blocked = true;
    }
    catch (Exception exception)
    {
      TXLog.e("ServerConfig", "comment config catch exception " + exception);
    }
  }
  
  static void fetchFromServer(ServerConfig config)
  {
    HttpURLConnection connection = null;
    try
    {
      // The header is sent only when both a cached body and its date exist, so the first fetch, or
      // one after a wipe, always gets a full body.
      connection = (HttpURLConnection)new URL("http://server-config.example/serverConfig").openConnection();
      if ((!config.localConfig.isEmpty()) && (!config.lastModified.isEmpty())) {
        connection.addRequestProperty("If-Modified-Since", config.lastModified);
      }
      // Reading a header opens the connection; the value is kept but used only on a 200.
      String lastModifiedHeader = connection.getHeaderField("Last-Modified");
      int responseCode = connection.getResponseCode();
      String result;
      if (responseCode == HttpURLConnection.HTTP_OK)
      {
        InputStream inputStream = connection.getInputStream();
        BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream));
        String body = "";
        String line;
        // Lines are joined with no separator.
        while ((line = reader.readLine()) != null) {
          body = body + line;
        }
        // The body goes from Base64 to RSA-decrypted bytes to UTF-8 text; any failure jumps to the
        // catch before the cache is touched.
        result = new String(RsaDecryptor.decrypt(Base64.decode(body, Base64.NO_WRAP)), "UTF-8");
        // The date is taken only once the body has decrypted, so it always belongs to the cached
        // config.
        if ((lastModifiedHeader != null) && (!lastModifiedHeader.isEmpty()))
        {
          config.lastModified = lastModifiedHeader;
          config.editor.putString("last_modify", config.lastModified);
        }
        config.localConfig = result;
        config.editor.putString("local_config", config.localConfig);
        // One commit writes both keys; without a Last-Modified header the old date is kept
        // alongside the new body.
        config.editor.commit();
        applyBlackConfig(result);
      }
      else if (responseCode == HttpURLConnection.HTTP_NOT_MODIFIED)
      {
        // A 304 reapplies the cached body, so blocked is recomputed from the stored config.
        result = config.localConfig;
        applyBlackConfig(result);
      }
      else
      {
        // Any other status leaves the cache and blocked unchanged, and posts the reset so a later
        // fetchConfig can retry.
        result = "";
        if (config.handler != null) {
          config.handler.post(new ConfigResetTask(config));
        }
      }
      TXLog.d("ServerConfig", "serverconfig is " + result);
    }
    catch (Exception exception)
    {
      TXLog.e("ServerConfig", "fetchconfig catch exception " + exception);
      // Without init there is no handler, so fetching is never reset and no later fetch starts.
      if (config.handler != null) {
        config.handler.post(new ConfigResetTask(config));
      }
    }
    finally
    {
      // Runs on every path, including after a 304 or a failure.
      if (connection != null) {
        connection.disconnect();
      }
    }
  }
  
  /**
   * Decrypts data that was encrypted with the private key matching the embedded public key.
   */
  public static final class RsaDecryptor
  {
    /**
     * Parsed from the embedded X.509 key on the first call and reused afterwards.
     */
    private static Key publicKey = null;
    
    public static byte[] decrypt(byte[] data)
      throws Exception
    {
      Cipher cipher = Cipher.getInstance("RSA");
      if (publicKey == null)
      {
        byte[] keyBytes = Base64.decode("MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEA52RxxBUDDKSZ6I+HCGwEjdNhSvMbXlm+SSJfZB/gFJNFtQ0iEiiHWFS53oIdeby5RBiHwJKzhmga7GyPSu+NxaFOaQsHTsAH4zmGQBV1Hc+PpWQVq1AiTJd1eXXbMMLzNA3QFWgvaQGBmgdE0tKUwi16E7IkWGcCjy4rj5YDuwrs2gLW5ovN5/HrJyYcpurovPqC3IUQEC+Nq4/zs7kJkodKrGhexlCx6FJ9TxxzHpnwz24ugPbJ0FDxdHEJIwfFrdJlNjhf8XtjQonkaIh6VQk2UTceJ0az7pkjJ1BSbr7pQ3hh5BIFkUdYL3HqRQAIWq/7p5lTrMvE9RZ2tqJ0kwIDAQAB".getBytes("UTF-8"), Base64.NO_WRAP);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        publicKey = KeyFactory.getInstance("RSA").generatePublic(keySpec);
      }
      cipher.init(Cipher.DECRYPT_MODE, publicKey);
      int length = data.length;
      ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
      int offset = 0;
      // decrypt block by block
      while (length - offset > 0)
      {
        // Input is cut into getBlockSize chunks with a shorter last one, each decrypted separately
        // and the outputs joined; e.g. with 256-byte blocks, 600 bytes give chunks of 256, 256 and
        // 88. Empty input returns an empty array.
        if (length - offset >= cipher.getBlockSize())
        {
          outputStream.write(cipher.doFinal(data, offset, cipher.getBlockSize()));
          offset += cipher.getBlockSize();
        }
        else
        {
          outputStream.write(cipher.doFinal(data, offset, length - offset));
          offset = length;
        }
      }
      byte[] result = outputStream.toByteArray();
      outputStream.close();
      return result;
    }
  }
}
