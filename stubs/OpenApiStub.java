/*
 * OpenApiStub: a stand-in for the messaging OpenAPI server (https://openapi1.brareza.com/V1), which can't be
 * reached here. It is not that server: it keeps its jobs in memory and answers the SDK's calls, for the tests
 * and the example. JDK only, Java 8 level.
 *
 * Start:  java stubs/OpenApiStub.java [port] [apiKey] [secretKey]   (defaults: 8443 stub-api-key stub-secret-key)
 * It listens on localhost over HTTPS with stubs/openapi-stub.p12, which keytool makes when it is missing.
 * A caller trusts it with -Djavax.net.ssl.trustStore=stubs/openapi-stub.p12 -Djavax.net.ssl.trustStorePassword=openapi-stub
 * and uses https://localhost:PORT/V1 as baseUrl.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class OpenApiStub implements HttpHandler {
  public static final String KEYSTORE = "stubs/openapi-stub.p12";
  public static final String PASSWORD = "openapi-stub";
  private static final Pattern SEND = Pattern.compile("/V1/send/(sms|vms|fms|mms)");

  private final String apiKey;
  private final String secretKey;
  // the server's default executor runs one exchange at a time, so plain maps do
  private final Map<Long, Job> jobs = new HashMap<Long, Job>();
  private long lastJobId = 1000;

  /** a job kept in memory */
  private static class Job {
    String sendDay;
    List<String> receivers;
    String reserveTime;
    String state;
  }

  private OpenApiStub(String apiKey, String secretKey) {
    this.apiKey = apiKey;
    this.secretKey = secretKey;
  }

  public static void main(String[] args) throws Exception {
    HttpsServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8443,
        args.length > 1 ? args[1] : "stub-api-key", args.length > 2 ? args[2] : "stub-secret-key");
    System.out.println("OpenApiStub: listening on https://localhost:" + server.getAddress().getPort() + "/V1");
  }

  /** starts the stub on localhost (port 0: a free one) and returns the running server */
  public static HttpsServer start(int port, String apiKey, String secretKey) throws Exception {
    File file = new File(KEYSTORE);
    if (!file.exists()) {
      int rc = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(), "-genkeypair",
          "-alias", "localhost", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost",
          "-ext", "SAN=dns:localhost,ip:127.0.0.1", "-validity", "36500", "-storetype", "PKCS12",
          "-keystore", KEYSTORE, "-storepass", PASSWORD).inheritIO().start().waitFor();
      if (rc != 0) {
        throw new IOException("keytool failed with " + rc);
      }
    }
    KeyStore store = KeyStore.getInstance("PKCS12");
    InputStream in = new FileInputStream(file);
    try {
      store.load(in, PASSWORD.toCharArray());
    } finally {
      in.close();
    }
    KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
    kmf.init(store, PASSWORD.toCharArray());
    SSLContext ssl = SSLContext.getInstance("TLS");
    ssl.init(kmf.getKeyManagers(), null, null);

    HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    server.setHttpsConfigurator(new HttpsConfigurator(ssl));
    server.createContext("/", new OpenApiStub(apiKey, secretKey));
    server.start();
    return server;
  }

  @Override
  public void handle(HttpExchange ex) throws IOException {
    try {
      String path = ex.getRequestURI().getPath();
      byte[] body = readAll(ex.getRequestBody());
      boolean send = SEND.matcher(path).matches();
      if (!send && !path.equals("/V1/inquiry/report/") && !path.equals("/V1/inquiry/reserve/")) {
        reply(ex, 404, "no such path: " + path);
        return;
      }
      List<String> files = new ArrayList<String>();
      String json = readJson(ex.getRequestHeaders().getFirst("Content-Type"), body, files);
      String refused = checkAccount(ex.getRequestHeaders(), json);
      if (refused != null) {
        reply(ex, 401, refused);
      } else if (send) {
        send(ex, json, files);
      } else if (path.endsWith("/report/")) {
        report(ex, json);
      } else {
        reserve(ex, json);
      }
    } catch (Exception e) {
      reply(ex, 400, "bad request: " + e);
    } finally {
      ex.close();
    }
  }

  /** the JSON body: the request itself, or the "message" part of a multipart one, whose file parts go to files */
  private static String readJson(String contentType, byte[] body, List<String> files) throws IOException {
    if (contentType == null || !contentType.startsWith("multipart/form-data")) {
      return new String(body, "UTF-8");
    }
    String delimiter = "\r\n--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
    String json = "";
    // ISO-8859-1 keeps one char per byte, so a part's length is its size in bytes
    for (String part : ("\r\n" + new String(body, "ISO-8859-1")).split(Pattern.quote(delimiter))) {
      int split = part.indexOf("\r\n\r\n");
      if (split < 0) {
        continue;
      }
      String head = part.substring(0, split);
      String content = part.substring(split + 4);
      String fileName = field(head, "filename=\"([^\"]*)\"");
      if (fileName != null) {
        files.add("{\"Name\": \"" + fileName + "\", \"Size\": " + content.length() + "}");
      } else if (head.contains("name=\"message\"")) {
        json = new String(content.getBytes("ISO-8859-1"), "UTF-8");
      }
    }
    return json;
  }

  /** null when the headers name this account and HASH signs the body; else why not */
  private String checkAccount(Headers headers, String json) throws Exception {
    if (!apiKey.equals(headers.getFirst("API-KEY")) || !secretKey.equals(headers.getFirst("SECRET-KEY"))) {
      return "API-KEY or SECRET-KEY is not this account's";
    }
    String salt = headers.getFirst("SALT");
    String time = headers.getFirst("TIMESTAMP");
    String hash = headers.getFirst("HASH");
    if (salt == null || time == null || hash == null) {
      return "SALT, TIMESTAMP and HASH are required";
    }
    String key = secretKey + apiKey.charAt(0) + apiKey.charAt(2) + apiKey.charAt(4) + "_" + time;
    Mac mac = Mac.getInstance("HmacSHA256");
    mac.init(new SecretKeySpec(key.getBytes("UTF-8"), "HmacSHA256"));
    String expected = Base64.getEncoder().encodeToString(mac.doFinal((json + salt).getBytes("UTF-8")));
    return expected.equals(hash) ? null : "HASH does not sign this body";
  }

  private void send(HttpExchange ex, String json, List<String> files) throws IOException {
    List<String> receivers = all(json, "\"Number\":\\s*\"(\\d+)\"");
    if (field(json, "\"CallbackNumber\":\\s*\"(\\d+)\"") == null) {
      reply(ex, 400, "CallbackNumber is required");
      return;
    }
    if (receivers.isEmpty()) {
      reply(ex, 400, "at least one receiver is required");
      return;
    }
    Job job = new Job();
    job.sendDay = new SimpleDateFormat("yyyyMMdd").format(new Date());
    job.receivers = receivers;
    if ("2".equals(field(json, "\"ReserveType\":\\s*(\\d+)"))) {
      job.reserveTime = field(json, "\"ReserveTime\":\\s*\"([^\"]*)\"");
      job.state = "reserved";
    } else {
      job.state = "sent";
    }
    long jobId = ++lastJobId;
    jobs.put(jobId, job);
    ok(ex, "\"JobID\": " + jobId + ", \"SendDay\": \"" + job.sendDay + "\", \"ReceiverCount\": " + receivers.size()
        + ", \"FileCount\": " + files.size() + ", \"Files\": " + files);
  }

  private void report(HttpExchange ex, String json) throws IOException {
    String sendDay = field(json, "\"SendDay\":\\s*\"([^\"]*)\"");
    StringJoiner reports = new StringJoiner(", ", "[", "]");
    for (long jobId : jobIds(json)) {
      Job job = jobs.get(jobId);
      if (job == null || !job.sendDay.equals(sendDay)) {
        reports.add("{\"JobID\": " + jobId + ", \"State\": \"not found\"}");
        continue;
      }
      StringJoiner receivers = new StringJoiner(", ", "[", "]");
      for (String number : job.receivers) {
        receivers.add("{\"Number\": \"" + number + "\", \"State\": \"" + job.state + "\"}");
      }
      reports.add("{\"JobID\": " + jobId + ", \"SendDay\": \"" + job.sendDay + "\", \"Receivers\": " + receivers + "}");
    }
    ok(ex, "\"Reports\": " + reports);
  }

  private void reserve(HttpExchange ex, String json) throws IOException {
    String type = field(json, "\"Type\":\\s*(\\d+)");
    if (!"0".equals(type) && !"1".equals(type)) {
      reply(ex, 400, "Type must be 0 (cancel) or 1 (inquire)");
      return;
    }
    StringJoiner reserves = new StringJoiner(", ", "[", "]");
    for (long jobId : jobIds(json)) {
      Job job = jobs.get(jobId);
      if (job == null) {
        reserves.add("{\"JobID\": " + jobId + ", \"State\": \"not found\"}");
      } else if (type.equals("1")) {
        reserves.add("{\"JobID\": " + jobId + ", \"State\": \"" + job.state + "\", \"ReserveTime\": "
            + (job.reserveTime == null ? "null" : "\"" + job.reserveTime + "\"") + "}");
      } else {
        boolean cancelled = job.state.equals("reserved");
        if (cancelled) {
          job.state = "cancelled";
        }
        reserves.add("{\"JobID\": " + jobId + ", \"Cancelled\": " + cancelled + ", \"State\": \"" + job.state + "\"}");
      }
    }
    ok(ex, "\"Reserves\": " + reserves);
  }

  private static List<Long> jobIds(String json) {
    List<Long> ids = new ArrayList<Long>();
    String list = field(json, "\"JobIDs\":\\s*\\[([^\\]]*)\\]");
    for (String id : all(list == null ? "" : list, "(\\d+)")) {
      ids.add(Long.valueOf(id));
    }
    return ids;
  }

  private static String field(String text, String regex) {
    Matcher m = Pattern.compile(regex).matcher(text);
    return m.find() ? m.group(1) : null;
  }

  private static List<String> all(String text, String regex) {
    List<String> found = new ArrayList<String>();
    Matcher m = Pattern.compile(regex).matcher(text);
    while (m.find()) {
      found.add(m.group(1));
    }
    return found;
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[4096];
    for (int n; (n = in.read(buffer)) != -1;) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }

  private static void ok(HttpExchange ex, String fields) throws IOException {
    write(ex, 200, "{\"Code\": 200, " + fields + "}");
  }

  private static void reply(HttpExchange ex, int code, String why) throws IOException {
    write(ex, code, "{\"Code\": " + code + ", \"Message\": \"" + why.replace("\\", "\\\\").replace("\"", "\\\"") + "\"}");
  }

  private static void write(HttpExchange ex, int code, String json) throws IOException {
    byte[] bytes = json.getBytes("UTF-8");
    ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    ex.sendResponseHeaders(code, bytes.length);
    OutputStream out = ex.getResponseBody();
    out.write(bytes);
    out.close();
  }
}
