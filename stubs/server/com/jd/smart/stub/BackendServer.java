package com.jd.smart.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.JarURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.net.URLDecoder;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's backend (the hosts in config.ApiUrls and the other *.example hosts the
 * code names). A plain server on loopback: HTTPS on 127.0.0.1:443 and HTTP on 127.0.0.1:80. It
 * answers from what the app sent and from what it keeps in memory ({@link Store}), so what the
 * app saves it reads back. The placeholder hosts reach it through settings only: stubs/hosts is
 * given to the JVM as -Djdk.net.hosts.file, and target/stub-keystore.jks (made at build time with
 * keytool, a SAN per host) is both this server's key and the JVM's -Djavax.net.ssl.trustStore.
 * The hosts whose URLs put "//" before the path (e.g. https://cloudbox.example//s2c/...) or
 * braces and quotes in a query (gw.bookstore.example) point at 127.0.0.2, the same ports: a small
 * front there makes the leading slashes one and encodes those characters, as a front web server
 * takes them, and hands the connection to the HTTP listener.
 *
 * <h3>Adding a part's endpoints</h3>
 * Write a public class in package com.jd.smart.stub (or below it) under stubs/server that
 * implements {@link Routes}, with a public no-argument constructor, e.g.
 * <pre>
 * public class HealthRoutes implements Routes {
 *     public void register(BackendServer server) {
 *         server.on("/h/service/getHealthData", req -&gt; Reply.ok(server.store().list("health")));
 *     }
 * }
 * </pre>
 * The server finds every such class on the class path when it starts; no list to edit. A path is
 * matched whatever the host, unless registered with {@link #on(String, String, Handler)}.
 * {@link Request#params()} holds what the app sent (query, form or JSON body), {@link Reply#ok}
 * and {@link Reply#error} build the app's response envelope. A request with no endpoint gets 404
 * and is printed to stderr, so a missing endpoint shows in the test output.
 *
 * <h3>A new placeholder host</h3>
 * Add "127.0.0.1 host" to stubs/hosts; the build (maven-antrun) remakes the key store with a SAN
 * for each line whenever stubs/hosts changes.
 *
 * <h3>Starting it</h3>
 * {@link #start()} (idempotent) from a test or the start runner. Ports and key store can be
 * changed with -Dstub.https.port, -Dstub.http.port, -Dstub.keystore; -Dstub.log=true prints each
 * request. Only one JVM can hold the ports: a second JVM waits for them (up to ten minutes,
 * -Dstub.wait.seconds).
 */
public class BackendServer {

    private static final String RUNNING = "com.jd.smart.stub.BackendServer.stop";
    private static BackendServer instance;

    private final Map<String, Handler> handlers = new ConcurrentHashMap<String, Handler>();
    private final Map<String, HttpHandler> byteHandlers = new ConcurrentHashMap<String, HttpHandler>();
    private final Store store = new Store();
    private final List<String> routeClasses = new ArrayList<String>();
    private String currentRoutes;
    private HttpsServer https;
    private HttpServer http;
    private ExecutorService executor;
    private final List<ServerSocket> fronts = new ArrayList<ServerSocket>();

    /** Starts the stand-in once for this JVM and returns it. */
    public static synchronized BackendServer start() {
        if (instance != null) {
            return instance;
        }
        // A copy started by another class loader in this JVM (e.g. another Robolectric sandbox)
        // gives way, so that the store the caller sees is the one that answers.
        Object other = System.getProperties().get(RUNNING);
        if (other instanceof Runnable) {
            ((Runnable) other).run();
        }
        BackendServer server = new BackendServer();
        try {
            server.loadRoutes();
            server.bind();
        } catch (Exception e) {
            throw new IllegalStateException("backend stand-in could not start", e);
        }
        instance = server;
        System.getProperties().put(RUNNING, new Runnable() {
            public void run() {
                stop();
            }
        });
        return server;
    }

    public static synchronized void stop() {
        if (instance != null) {
            for (ServerSocket front : instance.fronts) {
                try {
                    front.close();
                } catch (IOException ignored) {
                }
            }
            instance.https.stop(0);
            instance.http.stop(0);
            instance.executor.shutdownNow();
            DeviceSocketServer.stop();
            instance = null;
            System.getProperties().remove(RUNNING);
        }
    }

    public Store store() {
        return store;
    }

    /** Answers path (e.g. "/c/service/getLoadingLinks") on every host. */
    public void on(String path, Handler handler) {
        put(path, handler);
    }

    /** Answers path on the given host only (e.g. "gateway.example"). */
    public void on(String host, String path, Handler handler) {
        put(host + path, handler);
    }

    /** Two parts answering the same path is a mistake: the later one wins, and it is printed. */
    private void put(String key, Handler handler) {
        if (handlers.put(key, handler) != null) {
            System.err.println("[stub] endpoint " + key + " registered twice; " + currentRoutes + " replaces the earlier one");
        }
    }

    /** Answers path on every host with a handler that reads the request body as bytes (a file upload), not as text. */
    public void onBytes(String path, HttpHandler handler) {
        byteHandlers.put(path, handler);
    }

    public boolean handles(String path) {
        return handlers.containsKey(path);
    }

    private void loadRoutes() throws Exception {
        List<String> names = new ArrayList<String>();
        ClassLoader loader = BackendServer.class.getClassLoader();
        Enumeration<URL> roots = loader.getResources("com/jd/smart/stub");
        while (roots.hasMoreElements()) {
            URL root = roots.nextElement();
            if ("file".equals(root.getProtocol())) {
                collect(new File(URLDecoder.decode(root.getPath(), "UTF-8")), "com.jd.smart.stub", names);
            } else if ("jar".equals(root.getProtocol())) {
                JarFile jar = ((JarURLConnection) root.openConnection()).getJarFile();
                for (Enumeration<JarEntry> it = jar.entries(); it.hasMoreElements(); ) {
                    String name = it.nextElement().getName();
                    if (name.startsWith("com/jd/smart/stub/") && name.endsWith(".class") && name.indexOf('$') < 0) {
                        names.add(name.substring(0, name.length() - 6).replace('/', '.'));
                    }
                }
            }
        }
        // A class path root can be listed twice (e.g. by a Robolectric sandbox and its parent).
        for (String name : new TreeSet<String>(names)) {
            Class<?> c = Class.forName(name, false, loader);
            if (Routes.class.isAssignableFrom(c) && !c.isInterface()
                    && !java.lang.reflect.Modifier.isAbstract(c.getModifiers())
                    && java.lang.reflect.Modifier.isPublic(c.getModifiers())) {
                currentRoutes = name;
                ((Routes) c.getConstructor().newInstance()).register(this);
                routeClasses.add(name);
            }
        }
    }

    private static void collect(File dir, String pkg, List<String> names) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File f : files) {
            String n = f.getName();
            if (f.isDirectory()) {
                collect(f, pkg + "." + n, names);
            } else if (n.endsWith(".class") && n.indexOf('$') < 0) {
                names.add(pkg + "." + n.substring(0, n.length() - 6));
            }
        }
    }

    private void bind() throws Exception {
        InetAddress loopback = InetAddress.getByAddress("localhost", new byte[] {127, 0, 0, 1});
        int httpsPort = Integer.getInteger("stub.https.port", 443);
        int httpPort = Integer.getInteger("stub.http.port", 80);
        executor = Executors.newCachedThreadPool(new ThreadFactory() {
            public Thread newThread(Runnable r) {
                Thread t = new Thread(r, "backend-stand-in");
                t.setDaemon(true);
                return t;
            }
        });
        HttpHandler dispatcher = new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                dispatch(exchange);
            }
        };
        int waits = 0;
        long deadline = System.currentTimeMillis() + 1000L * Integer.getInteger("stub.wait.seconds", 600);
        while (true) {
            try {
                https = HttpsServer.create(new InetSocketAddress(loopback, httpsPort), 50);
                try {
                    http = HttpServer.create(new InetSocketAddress(loopback, httpPort), 50);
                } catch (IOException e) {
                    https.stop(0);
                    throw e;
                }
                break;
            } catch (BindException e) {
                if (System.currentTimeMillis() > deadline) {
                    throw e;
                }
                if (++waits % 30 == 1) {
                    System.err.println("[stub] ports " + httpsPort + "/" + httpPort + " busy (another test JVM?), waiting");
                }
                Thread.sleep(1000);
            }
        }
        SSLContext ssl = sslContext();
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", dispatcher);
        http.createContext("/", dispatcher);
        for (Map.Entry<String, HttpHandler> bytes : byteHandlers.entrySet()) {
            https.createContext(bytes.getKey(), bytes.getValue());
            http.createContext(bytes.getKey(), bytes.getValue());
        }
        https.setExecutor(executor);
        http.setExecutor(executor);
        https.start();
        http.start();
        InetAddress second = InetAddress.getByAddress(new byte[] {127, 0, 0, 2});
        front(ssl.getServerSocketFactory().createServerSocket(httpsPort, 50, second));
        front(new ServerSocket(httpPort, 50, second));
    }

    /** The front on 127.0.0.2: each connection carries one request to the HTTP listener, then closes. */
    private void front(final ServerSocket listener) {
        fronts.add(listener);
        executor.execute(new Runnable() {
            public void run() {
                while (!listener.isClosed()) {
                    try {
                        final Socket client = listener.accept();
                        executor.execute(new Runnable() {
                            public void run() {
                                relay(client);
                            }
                        });
                    } catch (IOException e) {
                        // closed by stop()
                    }
                }
            }
        });
    }

    private void relay(Socket client) {
        try (Socket c = client; Socket back = new Socket(http.getAddress().getAddress(), http.getAddress().getPort())) {
            final InputStream in = new java.io.BufferedInputStream(c.getInputStream());
            final OutputStream toBack = back.getOutputStream();
            String head = head(in);
            if (head == null) {
                return;
            }
            toBack.write(close(requestLine(head)).getBytes("ISO-8859-1"));
            executor.execute(new Runnable() {
                public void run() {
                    pipe(in, toBack);
                }
            });
            InputStream fromBack = new java.io.BufferedInputStream(back.getInputStream());
            head = head(fromBack);
            if (head != null) {
                c.getOutputStream().write(close(head).getBytes("ISO-8859-1"));
                pipe(fromBack, c.getOutputStream());
            }
        } catch (IOException e) {
            // the client or the listener went away
        }
    }

    /** One leading slash, and what the JDK server refuses in a request line (e.g. body={"bi":...}) percent-encoded. */
    private static String requestLine(String head) {
        int end = head.indexOf("\r\n");
        StringBuilder line = new StringBuilder();
        for (char ch : head.substring(0, end).replaceFirst("^(\\S+ )/+", "$1/").toCharArray()) {
            line.append("\"{}|\\^`<>".indexOf(ch) >= 0 ? String.format("%%%02X", (int) ch) : String.valueOf(ch));
        }
        return line + head.substring(end);
    }

    /** The head of a request or response up to and with its blank line, or null at the end of input. */
    private static String head(InputStream in) throws IOException {
        StringBuilder head = new StringBuilder();
        int b;
        while ((b = in.read()) != -1) {
            head.append((char) b);
            if (head.length() >= 4 && head.lastIndexOf("\r\n\r\n") == head.length() - 4) {
                return head.toString();
            }
        }
        return null;
    }

    private static String close(String head) {
        return head.replaceAll("(?im)^Connection:.*\r\n", "").replaceFirst("\r\n", "\r\nConnection: close\r\n");
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException e) {
            // either side closed
        }
    }

    private static SSLContext sslContext() throws Exception {
        String path = System.getProperty("stub.keystore");
        if (path == null) {
            path = System.getProperty("javax.net.ssl.trustStore");
        }
        if (path == null) {
            path = "target/stub-keystore.jks";
        }
        char[] password = System.getProperty("stub.keystore.password", "changeit").toCharArray();
        KeyStore ks = KeyStore.getInstance("JKS");
        InputStream in = new FileInputStream(path);
        try {
            ks.load(in, password);
        } finally {
            in.close();
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
        kmf.init(ks, password);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private void dispatch(HttpExchange exchange) throws IOException {
        Reply reply;
        Request request = null;
        try {
            String host = exchange.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "";
            }
            int colon = host.indexOf(':');
            if (colon >= 0) {
                host = host.substring(0, colon);
            }
            request = new Request(exchange.getRequestMethod(), host, exchange.getRequestURI().getPath(),
                    exchange.getRequestURI().getRawQuery(), readBody(exchange.getRequestBody()),
                    exchange.getRequestHeaders());
            if (Boolean.getBoolean("stub.log")) {
                System.out.println("[stub] " + request);
            }
            Handler handler = handlers.get(host + request.path);
            if (handler == null) {
                handler = handlers.get(request.path);
            }
            if (handler == null) {
                System.err.println("[stub] no endpoint for " + request);
                reply = new Reply(404, "application/json;charset=UTF-8",
                        Reply.error("404", "no stand-in endpoint for " + request.path).body);
            } else {
                reply = handler.handle(request);
            }
        } catch (Throwable t) {
            System.err.println("[stub] endpoint failed for " + request);
            t.printStackTrace();
            reply = new Reply(500, "application/json;charset=UTF-8", Reply.error("500", String.valueOf(t)).body);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.contentType);
        byte[] body = reply.body == null ? new byte[0] : reply.body;
        exchange.sendResponseHeaders(reply.status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }
}
