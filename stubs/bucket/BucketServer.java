package bucket;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

/**
 * Stand-in for the storage bucket that serves the tags and their images: an HTTP server on
 * 127.0.0.1 (a free port) that serves the files of a folder laid out like the bucket
 * (android/&lt;versionCode&gt;/&lt;language path&gt;/tags.json, res/img/tags/drawable-&lt;density&gt;/&lt;image&gt;).
 * A missing file answers 404. The app asks it instead of the bucket when the system property
 * tags.host holds getAddress().
 */
public class BucketServer
{
    private final HttpServer mServer;

    public BucketServer(final File folder) throws IOException
    {
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/", exchange ->
        {
            File file = new File(folder, exchange.getRequestURI().getPath());
            if (file.isFile())
            {
                byte[] body = Files.readAllBytes(file.toPath());
                exchange.sendResponseHeaders(200, body.length);
                exchange.getResponseBody().write(body);
            }
            else
            {
                exchange.sendResponseHeaders(404, -1);
            }
            exchange.close();
        });
        mServer.start();
    }

    /**
     * http://127.0.0.1:&lt;port&gt;, the value for tags.host.
     */
    public String getAddress()
    {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop()
    {
        mServer.stop(0);
    }
}
