package updates;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the maker's update server (http://updates.example/projects/garsano/updates.php),
 * which can't be had here. It answers UpdateChecker's GET on that path: every request's id, api,
 * lang and info go as one line into the report file, the server's record of installations; a
 * version other than the newest gets an update offer, the newest gets result=OK alone. The app
 * reaches it unchanged through the JVM's proxy settings (http.proxyHost=127.0.0.1 and
 * http.proxyPort=getPort()).
 */
public class UpdateServer
{
    public static final String PATH = "/projects/garsano/updates.php";

    private final String _reportFile;
    private final String _newestVersion;
    private final String _page;
    private HttpServer _server;

    public UpdateServer(String reportFile, String newestVersion, String page)
    {
        _reportFile = reportFile;
        _newestVersion = newestVersion;
        _page = page;
    }

    /**
     * Listens on a free loopback port.
     */
    public void start() throws IOException
    {
        _server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        _server.createContext(PATH, new HttpHandler()
        {
            @Override
            public void handle(HttpExchange exchange) throws IOException
            {
                answer(exchange);
            }
        });
        _server.start();
    }

    public int getPort()
    {
        return _server.getAddress().getPort();
    }

    public void stop()
    {
        _server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException
    {
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());

        synchronized (this)
        {
            Writer report = new OutputStreamWriter(new FileOutputStream(_reportFile, true), "UTF-8");
            try
            {
                report.write("id=" + query.get("id") + "\tapi=" + query.get("api") + "\tlang=" + query.get("lang") + "\tinfo=" + query.get("info") + "\n");
            }
            finally
            {
                report.close();
            }
        }

        StringBuilder body = new StringBuilder("result=OK\n");
        String version = query.get("ver");

        if (version != null && !version.equals(_newestVersion))
        {
            body.append("title=Update\n");
            body.append("message=Version " + _newestVersion + " is available; you have " + version + ".\n");
            body.append("page=" + _page + "\n");
            body.append("yes=Download\n");
            body.append("no=Not now\n");
            body.append("later=24\n");
        }

        byte[] bytes = body.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException
    {
        Map<String, String> result = new HashMap<>();

        if (rawQuery != null)
            for (String pair : rawQuery.split("&"))
            {
                int i = pair.indexOf('=');
                if (i > 0)
                    result.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"), URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }

        return result;
    }
}
