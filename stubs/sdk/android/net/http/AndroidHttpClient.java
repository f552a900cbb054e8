// Stand-in for android.net.http.AndroidHttpClient (removed from Android, not in android-all): runs
// an org.apache.http request over a real HttpURLConnection and answers with httpcore's response.
package android.net.http;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.InputStreamEntity;
import org.apache.http.message.BasicHttpResponse;

public final class AndroidHttpClient {
    private final String userAgent;
    private HttpURLConnection connection;

    private AndroidHttpClient(String userAgent) { this.userAgent = userAgent; }

    public static AndroidHttpClient newInstance(String userAgent) {
        return new AndroidHttpClient(userAgent);
    }

    public HttpResponse execute(HttpUriRequest request) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) request.getURI().toURL().openConnection();
        connection = conn;
        conn.setRequestMethod(request.getMethod());
        conn.setRequestProperty("User-Agent", userAgent);
        for (Header header : request.getAllHeaders())
            conn.setRequestProperty(header.getName(), header.getValue());
        HttpEntity body = request instanceof HttpEntityEnclosingRequest ? ((HttpEntityEnclosingRequest) request).getEntity() : null;
        if (body != null || "POST".equals(request.getMethod()) || "PUT".equals(request.getMethod())) {
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            if (body != null)
                body.writeTo(out);
            out.close();
        }
        int status = conn.getResponseCode();
        InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
        if (in == null)
            in = new ByteArrayInputStream(new byte[0]);
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, conn.getResponseMessage());
        response.setEntity(new InputStreamEntity(in, conn.getContentLengthLong()));
        return response;
    }

    /**
     * Only the connection from the latest execute() is kept, so this disconnects just that one,
     * while the real AndroidHttpClient's close() shuts down its whole connection manager.
     */
    public void close() {
        if (connection != null)
            connection.disconnect();
    }
}
