// Stand-in for the outside HTTP servers the social code calls (Graph API, Games management API,
// any URL the engine fetches): a server on 127.0.0.1 answering each path with the status and body
// a test gives it, and recording each request it gets.
package com.solsatra.GLSocialLib;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoopbackServer implements AutoCloseable {
    public static class Request {
        public final String method;
        public final String uri;
        public final Map<String, String> headers = new HashMap<String, String>();
        public String body;

        Request(String method, String uri) {
            this.method = method;
            this.uri = uri;
        }
    }

    public final List<Request> requests = Collections.synchronizedList(new ArrayList<Request>());
    private final Map<String, Object[]> answers = new HashMap<String, Object[]>();
    private final HttpServer server;

    public LoopbackServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                Request req = new Request(ex.getRequestMethod(), ex.getRequestURI().toString());
                for (String name : ex.getRequestHeaders().keySet())
                    req.headers.put(name, ex.getRequestHeaders().getFirst(name));
                InputStream in = ex.getRequestBody();
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                int n;
                while ((n = in.read(buf)) > 0)
                    body.write(buf, 0, n);
                req.body = body.toString("UTF-8");
                requests.add(req);
                Object[] answer;
                synchronized (answers) {
                    // The answer is looked up by path alone, ignoring the method and the query,
                    // and a path with no answer set gets a 404 with an empty body; the Graph API,
                    // by contrast, treats a GET and a POST to the same path differently and sends
                    // its errors as a JSON error object.
                    answer = answers.get(ex.getRequestURI().getPath());
                }
                int status = answer != null ? (Integer) answer[0] : 404;
                byte[] out = (answer != null ? (String) answer[1] : "").getBytes("UTF-8");
                ex.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
                OutputStream os = ex.getResponseBody();
                os.write(out);
                os.close();
            }
        });
        server.start();
    }

    /** Answers requests for the path with this status and body. */
    public LoopbackServer answer(String path, int status, String body) {
        synchronized (answers) {
            answers.put(path, new Object[] { status, body });
        }
        return this;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        server.stop(0);
    }
}
