import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game's global score server, which is not available here. It listens on this
 * machine only and keeps the entries in memory, highest score first:
 * POST /submit with the body "score\nname" stores an entry and answers its rank (1 is the top);
 * GET /list answers one "score name" line an entry.
 * Run: java -cp target/classes ScoreServer 8765
 */
public final class ScoreServer
{

    private final List<Integer> scores = new ArrayList<Integer>();
    private final List<String> names = new ArrayList<String>();

    public static void main(String[] args) throws IOException
    {
        start(Integer.parseInt(args[0]));
    }

    public static HttpServer start(int port) throws IOException
    {
        final ScoreServer table = new ScoreServer();
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/submit", exchange -> answer(exchange, table.submit(readBody(exchange))));
        server.createContext("/list", exchange -> answer(exchange, table.list()));
        server.start();
        return server;
    }

    private synchronized String submit(String body)
    {
        int newline = body.indexOf('\n');
        int score = Integer.parseInt(body.substring(0, newline).trim());
        // Below every entry with the same or a higher score.
        int rank = 0;
        while(rank < scores.size() && scores.get(rank) >= score)
            rank++;
        scores.add(rank, score);
        names.add(rank, body.substring(newline + 1));
        return String.valueOf(rank + 1);
    }

    private synchronized String list()
    {
        StringBuilder text = new StringBuilder();
        for(int i = 0; i < scores.size(); i++)
            text.append(scores.get(i)).append(' ').append(names.get(i)).append('\n');
        return text.toString();
    }

    private static String readBody(HttpExchange exchange) throws IOException
    {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        for(int n; (n = in.read(buffer)) > 0; )
            bytes.write(buffer, 0, n);
        return new String(bytes.toByteArray(), "UTF-8");
    }

    private static void answer(HttpExchange exchange, String text) throws IOException
    {
        byte[] bytes = text.getBytes("UTF-8");
        exchange.sendResponseHeaders(200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
