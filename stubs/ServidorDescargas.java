// Stand-in for the database download server: it builds merodata.db with and without images from
// stubs/merodata.sql (with the sqlite3 command) and serves them over HTTP, with Range requests.
// Run: java stubs/ServidorDescargas.java [port]
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ServidorDescargas {

    private static final Pattern RUTA = Pattern.compile("/app/db/(full|lite)/102/merodata\\.db");
    private static final Pattern RANGO = Pattern.compile("bytes=(\\d+)-");

    private final HttpServer servidor;

    /**
     * Builds full/merodata.db (with images) and lite/merodata.db (without) in carpeta.
     */
    public static void construir(Path sql, Path carpeta) throws IOException, InterruptedException {
        for (String tipo : new String[]{"full", "lite"}) {
            Path db = carpeta.resolve(tipo).resolve("merodata.db");
            Files.createDirectories(db.getParent());
            Files.deleteIfExists(db);
            sqlite3(db, sql.toFile().getAbsolutePath());
            if (tipo.equals("lite")) sqlite3(db, null, "update items set picture=''; update meta set image='0';");
        }
    }

    private static void sqlite3(Path db, String archivo, String... sql) throws IOException, InterruptedException {
        ProcessBuilder pb = new ProcessBuilder("sqlite3", db.toString());
        pb.command().addAll(java.util.Arrays.asList(sql));
        pb.redirectError(ProcessBuilder.Redirect.INHERIT);
        if (archivo != null) pb.redirectInput(new java.io.File(archivo));
        Process proceso = pb.start();
        if (proceso.waitFor() != 0) throw new IOException("sqlite3 failed on " + db);
    }

    /**
     * Builds the databases in carpeta and serves them on 127.0.0.1:puerto (0: a free port).
     */
    public ServidorDescargas(Path sql, Path carpeta, int puerto) throws IOException, InterruptedException {
        construir(sql, carpeta);
        servidor = HttpServer.create(new InetSocketAddress("127.0.0.1", puerto), 0);
        servidor.createContext("/", intercambio -> responder(intercambio, carpeta));
        servidor.start();
    }

    public int puerto() {
        return servidor.getAddress().getPort();
    }

    public void parar() {
        servidor.stop(0);
    }

    private static void responder(HttpExchange intercambio, Path carpeta) throws IOException {
        try {
            Matcher ruta = RUTA.matcher(intercambio.getRequestURI().getPath());
            if (!ruta.matches()) {
                intercambio.sendResponseHeaders(404, -1);
                return;
            }
            byte[] datos = Files.readAllBytes(carpeta.resolve(ruta.group(1)).resolve("merodata.db"));
            String rango = intercambio.getRequestHeaders().getFirst("Range");
            Matcher desde = rango == null ? null : RANGO.matcher(rango);
            int inicio = 0;
            // Only an open-ended range such as bytes=100- gets a 206 answer with Content-Range.
            // Any other Range form, which HTTP lets a server ignore, gets the whole file with 200.
            if (desde != null && desde.matches()) {
                inicio = Integer.parseInt(desde.group(1));
                intercambio.getResponseHeaders().set("Content-Range",
                        "bytes " + inicio + "-" + (datos.length - 1) + "/" + datos.length);
                intercambio.sendResponseHeaders(206, datos.length - inicio);
            } else {
                intercambio.sendResponseHeaders(200, datos.length);
            }
            try (OutputStream salida = intercambio.getResponseBody()) {
                salida.write(datos, inicio, datos.length - inicio);
            }
        } catch (IOException e) {
            //El cliente cerro la conexion (solo pidio el tamano)
        } finally {
            intercambio.close();
        }
    }

    public static void main(String[] args) throws Exception {
        int puerto = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ServidorDescargas servidor = new ServidorDescargas(Paths.get("stubs", "merodata.sql"),
                Files.createTempDirectory("merodata"), puerto);
        System.out.println("Serving http://127.0.0.1:" + servidor.puerto() + "/app/db/{full,lite}/102/merodata.db");
    }
}
