/*
 * Turns an Apache HTTP response into a JSONObject. parseResponse first returns the result of
 * emptyResponse for status 401 or 801. Otherwise it saves a Set-Cookie value containing "login="
 * through PrefsUtils, then reads the body with readBody, which uses readMagic to detect the gzip
 * magic, and parses the body. When the isEncrypt flag is true, the "data" string is decrypted with
 * DesDecryptor and replaced by the parsed object. Text that is not JSON is wrapped under
 * "return_string", and a body that cannot be read raises IOException.
 */
package unnamed;

import android.content.Context;

import com.galravo.enjoystudy.base.MyApplication;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.ResponseHandler;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonResponseHandler implements ResponseHandler<JSONObject>
{
    @Override
    public JSONObject handleResponse(final HttpResponse response)
            throws ClientProtocolException, IOException
    {
        // Apache's client calls this for each executed request, and the caller receives whatever
        // parseResponse returns, including null.
        return parseResponse(response);
    }

    public Context context;

    public JsonResponseHandler(Context context)
    {
        this.context = context;
    }

    public JSONObject parseResponse(HttpResponse response) throws IOException
    {
        JSONObject json = null;
        StatusLine statusLine = response.getStatusLine();

        String cookieStr = "";
        if (statusLine != null)
        {
            int sc = statusLine.getStatusCode();

            // These two codes return before the cookie or the body is touched, so a Set-Cookie
            // header on such a response is not saved.
            if (sc == 401 || sc == 801)
            {
                json = emptyResponse(sc);
                return json;
            }
        }

        Header header = response.getFirstHeader("Set-Cookie");
        if (header != null)
        {
            cookieStr = header.getValue();
            LogUtil2.info("JSONResponseHandler", "cookieStr received");
        }
        // Only the first Set-Cookie header is checked, and it is saved only when it carries a
        // login= entry.
        if (cookieStr.contains("login="))
        {
            PrefsUtils.saveCookie(MyApplication.getInstance(), cookieStr);
        }
        String bodyStr = "";
        try
        {
            // If readBody throws OutOfMemoryError or ArrayIndexOutOfBoundsException, bodyStr keeps
            // its initial value instead of becoming null, so these two errors raise no
            // IOException.
            bodyStr = readBody(response);
        } catch (OutOfMemoryError e)
        {
        } catch (ArrayIndexOutOfBoundsException e)
        {
        }
        // readBody returns null after any exception it catches itself, and that null becomes an
        // IOException here.
        if (bodyStr == null)
        {
            throw new IOException("response body could not be read");
        }
        try
        {
            json = new JSONObject(bodyStr);
            boolean isEncrypt = json.optBoolean("isEncrypt");
            // This runs only when isEncrypt is true. The decrypted text must itself be a JSON
            // object; otherwise the JSONException below replaces the whole result with the
            // raw-body wrapper. An empty data string, or an empty decrypted string, leaves "data"
            // unchanged.
            if (isEncrypt)
            {
                String encodeStr = json.optString("data");
                if (!StringUtil.isEmpty(encodeStr))
                {
                    String decodeStr = DesDecryptor.decrypt(encodeStr, 1);
                    if (!StringUtil.isEmpty(decodeStr))
                    {
                        JSONObject jsondData = new JSONObject(decodeStr);
                        json.put("data", jsondData);
                    }
                }

            }

        } catch (JSONException e)
        {
            json = null;
            try
            {
                json = new JSONObject();
                // A body that is not JSON comes back as {"return_string": body}, so the caller
                // still gets an object.
                json.put("return_string", bodyStr);

            } catch (JSONException e1)
            {
                e1.printStackTrace();
                bodyStr = "{return_string:\"not json format\"}";
                try
                {
                    json = new JSONObject(bodyStr);
                } catch (JSONException e2)
                {
                    e2.printStackTrace();
                }
            }
        } catch (Exception e)
        {
            json = null;
            e.printStackTrace();
        }

        return json;
    }

    /**
     * Every status maps to a new empty object through the default branch. Because the method is
     * protected, a subclass can override it per status.
     */
    protected JSONObject emptyResponse(int sc)
    {
        JSONObject json;
        switch (sc)
        {
            default:
                json = new JSONObject();
                break;
        }
        return json;
    }

    /**
     * Reads the body as UTF-8 text, unzipping it when it starts with the gzip magic bytes.
     */
    private static String readBody(HttpResponse response)
    {
        String body = null;
        InputStream is = null;

        try
        {
            HttpEntity en = response.getEntity();
            is = en.getContent();
            BufferedInputStream bis = new BufferedInputStream(is);

            // mark(2) lets reset put back the two sniffed bytes, so the gzip stream or the reader
            // still sees the whole body.
            bis.mark(2);
            // 取前两个字节
            byte[] header = new byte[2];
            // result is -1 for an empty body. If only one byte is read, header[1] stays 0 and the
            // gzip check fails.
            int result = bis.read(header);
            // reset输入流到开始位置
            bis.reset();
            // 判断是否是GZIP格式
            int headerData = readMagic(header);
            // 8075 is 0x1F8B, the gzip magic bytes 0x1F 0x8B as readMagic combines them. Any other
            // start is read as plain UTF-8.
            if (result != -1 && headerData == 8075)
            {
                LogUtil2.verbose("HttpTask", " use GZIPInputStream  ");
                is = new GZIPInputStream(bis);
            } else
            {
                LogUtil2.verbose("HttpTask", " not use GZIPInputStream");
                is = bis;
            }

            InputStreamReader reader = new InputStreamReader(is, "utf-8");
            char[] data = new char[100];
            int readSize;
            StringBuffer sb = new StringBuffer();
            // Reads in chunks of up to 100 chars until read reports no more data.
            while ((readSize = reader.read(data)) > 0)
            {
                sb.append(data, 0, readSize);
            }
            body = sb.toString();
            bis.close();
            reader.close();

        } catch (Exception e)
        {
            // Any failure, including a null entity, is logged and leaves body null.
            LogUtil2.logException("HttpTask", e.toString(), e);
        } finally
        {
            // Closes the current stream (the gzip wrapper or the buffered one) even after an
            // exception, and ignores errors from close.
            if (is != null)
            {
                try
                {
                    is.close();
                } catch (IOException e)
                {
                }
            }
        }

        return body;
    }

    private static int readMagic(byte[] header)
    {
        // header[0] is not masked, so a first byte of 0x80 or above sign-extends to a negative int
        // that never matches. For example, 0x1F and 0x8B give 0x1F00 | 0x8B = 8075.
        return ((header[0] << 8) | (header[1] & 0xFF));
    }

}
