package com.brareza.openapi.sdk;

import com.brareza.openapi.sdk.cmn.Types;
import com.brareza.openapi.sdk.cmn.Utils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

/**
 * OpenAPI 호출하는 client 클래스
 */
public class ApiClient extends Utils {

  /**
   * The default has no trailing slash and request paths begin with "/", so the default gives URLs
   * like ".../V1/send/sms".
   */
  private static final String DEVAULT_OPENAPI_HOST = "https://openapi1.brareza.com/V1";
  private static final String API_CHARSET = "UTF-8";
  private static final String USER_AGENT = "Mozilla/5.0";
  private static final String LINE_FEED = "\r\n";
  private static final String DEBUG_TOKEN = "OPENAPI_DEBUG";
  private static final int URLCON_TIME_SEC = 30;

  // 기본 token
  private String apiKey = null;
  private String secretKey = null;
  private String salt = null;
  private String baseUrl = null;
  private Boolean debug = null;
  private Integer timeoutSec = null;


  // SNI 확장 비활성화
  static {
    // This is a JVM-wide system property set once at class load, so it applies beyond connections
    // opened by this client.
    System.setProperty("jsse.enableSNIExtension", "false");
  }


  /**
   * 생성자
   * @param apiKey 계정 api-key
   * @param secretKey 계정 secret-key
   * @param baseUrl OpenAPI Host Url(null, empty일 경우 default)
   * @param timeoutSec 통신 timeout(초 단위 null, <=0 일 경우 default)
   */
  public ApiClient(String apiKey, String secretKey, String baseUrl, Integer timeoutSec) {
    this.apiKey = apiKey;
    this.secretKey = secretKey;
    this.baseUrl = baseUrl;
    this.timeoutSec = timeoutSec;

    try {
      // deriveSalt reads apiKey characters 0, 2 and 4, so a null key or one shorter than five
      // characters fails here and surfaces as ExceptionInInitializerError.
      this.salt = deriveSalt();

      if (isEmpty(this.baseUrl)) {
        this.baseUrl = DEVAULT_OPENAPI_HOST;
      }
      // Debug output is on whenever the OPENAPI_DEBUG system property exists, whatever its value,
      // and it is read once per client.
      this.debug = (System.getProperty(DEBUG_TOKEN) != null);
    } catch (Exception e) {
      throw new ExceptionInInitializerError(e);
    }
  }


  /**
   * 생성자
   * @param apiKey 계정 api-key
   * @param secretKey 계정 secret-key
   * @param baseUrl OpenAPI Host Url(null, empty일 경우 default)
   */
  public ApiClient(String apiKey, String secretKey, String baseUrl) {
    this(apiKey, secretKey, baseUrl, null);
  }


  /**
   * 생성자
   * @param apiKey 계정 api-key
   * @param secretKey 계정 secret-key
   */
  public ApiClient(String apiKey, String secretKey) {
    this(apiKey, secretKey, null);
  }


  /**
   * 요청에 대한 connection
   * @param request 요청 객체
   * @return Connection
   */
  private HttpsURLConnection openConnection(Types.Request request) throws Exception {
    String uriBuf = this.baseUrl + request.getUrl();
    String timeBuf = timestamp();
    String randomBuf = randomSalt();
    // The HMAC covers the JSON body plus this call's random salt, keyed by salt, "_" and the
    // timestamp. The body is serialized again when written, so serialize() must return the same
    // string both times. Files sent in a multipart request are not covered.
    String hashBuf = hmacSha256(request.serialize() + randomBuf, this.salt + "_" + timeBuf, API_CHARSET);

    // 3. 서버 접속
    URL url = new URL(uriBuf);
    HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();
    // A null or non-positive timeoutSec falls back to 30 seconds; for example 5 gives 5000 ms for
    // both the connect and the read timeout.
    int timeCnt = (this.timeoutSec != null && this.timeoutSec > 0) ? this.timeoutSec : URLCON_TIME_SEC;

    conn.setConnectTimeout(1000 * timeCnt);
    conn.setReadTimeout(1000 * timeCnt);

    conn.setRequestMethod("POST");
    conn.setRequestProperty("User-Agent", USER_AGENT);
    conn.setRequestProperty("API-KEY", this.apiKey);
    conn.setRequestProperty("SECRET-KEY", this.secretKey);
    conn.setRequestProperty("SALT", randomBuf);
    conn.setRequestProperty("TIMESTAMP", timeBuf);
    conn.setRequestProperty("HASH", hashBuf);

    conn.setDoInput(true);
    conn.setDoOutput(true);
    conn.setUseCaches(false);

    // The secret key is masked in the log; every other header value is printed as sent.
    if (this.debug) {
      System.out.printf("ApiClient: url=[%s], API-KEY=[%s], SECRET-KEY=[%s], SALT=[%s], TIMESTAMP=[%s], HASH=[%s]\n", //
        uriBuf, this.apiKey, "****", randomBuf, timeBuf, hashBuf //
      );
    }

    return conn;
  }


  /**
   * 해당 INPUT STREAM
   * @param conn Connection
   * @return InputStream
   */
  private InputStream getResponseStream(HttpsURLConnection conn) throws Exception {
    // Status 400 and above must be read from the error stream, because getInputStream throws for
    // those codes.
    return (conn.getResponseCode() < 400) ? conn.getInputStream() : conn.getErrorStream();
  }


  /**
   * json request를 이용해 parameter 처리하고 결과 반환
   * @param request json
   * @return 결과
   */
  private Response sendJsonRequest(Types.Request request) {
    Response response = new Response();

    HttpsURLConnection conn = null;
    OutputStreamWriter outWriter = null;
    BufferedReader inReader = null;

    try {
      // 1. 서버 접속 및 설정
      conn = openConnection(request);

      conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");

      // 3. data 전송
      outWriter = new OutputStreamWriter(conn.getOutputStream(), API_CHARSET);
      outWriter.write(request.serialize());
      outWriter.flush();
      outWriter.close();

      // 4. 결과값 확인
      response.setHttpResponseCode(conn.getResponseCode());
      inReader = new BufferedReader(new InputStreamReader(getResponseStream(conn), API_CHARSET));
      StringBuilder resStrBuffer = new StringBuilder();
      String str;
      // readLine strips line breaks, so a multi-line response body is joined without separators.
      while ((str = inReader.readLine()) != null) {
        resStrBuffer.append(str);
      }
      response.setBodyString(resStrBuffer.toString());

      return response;
    } catch (Exception e) {
      response.setError(e);

      return response;
    } finally {
      close(outWriter);
      close(inReader);
      close(conn);
    }
  }


  /**
   * multipart request를 이용해 파일들과 parameter 처리하고 결과 반환
   * @param request multipart
   * @return 결과
   */
  private Response sendMultipartRequest(Types.AttachRequest request) {
    Response response = new Response();

    // The boundary is time-based. Each part starts with "--" plus the boundary, and the body ends
    // with "--" plus the boundary plus "--".
    String boundary = "-----" + System.currentTimeMillis();
    HttpsURLConnection conn = null;
    OutputStream out = null;
    PrintWriter writer = null;
    BufferedReader inReader = null;

    try {
      // 1. 서버 접속 및 설정
      conn = openConnection(request);
      conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

      // 3. 메시지 전송
      out = conn.getOutputStream();
      // Autoflush only fires on println, printf and format, not on append, so the explicit flushes
      // below are what push text out.
      writer = new PrintWriter(new OutputStreamWriter(out, API_CHARSET), true);
      writer.append("--" + boundary).append(LINE_FEED);
      writer.append("Content-Disposition: form-data; name=\"message\"").append(LINE_FEED);
      writer.append("Content-Type: application/json; charset=utf-8").append(LINE_FEED);
      writer.append(LINE_FEED);
      writer.append(request.serialize()).append(LINE_FEED);
      writer.flush();

      // 4. 첨부파일 전송
      if (isNotEmpty(request.getFiles())) {
        byte[] buffer = new byte[4096];
        int bytesRead = -1;

        for (File file : request.getFiles()) {
          writer.append("--" + boundary).append(LINE_FEED);
          writer.append("Content-Disposition: form-data; name=\"file\"; filename=\"" + file.getName() + "\"").append(LINE_FEED);
          writer.append("Content-Type: " + URLConnection.guessContentTypeFromName(file.getName())).append(LINE_FEED);
          writer.append("Content-Transfer-Encoding: binary").append(LINE_FEED);
          writer.append(LINE_FEED);
          // Part headers must be flushed before file bytes go straight to out, or the bytes would
          // land ahead of the buffered headers.
          writer.flush();

          FileInputStream inputStream = null;
          try {
            inputStream = new FileInputStream(file);
            while ((bytesRead = inputStream.read(buffer)) != -1) {
              out.write(buffer, 0, bytesRead);
            }
            out.flush();
          } finally {
            close(inputStream);
          }
          writer.append(LINE_FEED);
          writer.flush();
        }
      }

      writer.append("--" + boundary + "--").append(LINE_FEED);
      writer.flush();
      writer.close();

      // 5. 결과값 확인
      response.setHttpResponseCode(conn.getResponseCode());
      inReader = new BufferedReader(new InputStreamReader(getResponseStream(conn), API_CHARSET));
      StringBuilder resStrBuffer = new StringBuilder();
      String str;
      while ((str = inReader.readLine()) != null) {
        resStrBuffer.append(str);
      }
      response.setBodyString(resStrBuffer.toString());

      return response;
    } catch (Exception e) {
      response.setError(e);

      return response;
    } finally {
      close(out);
      close(writer);
      close(inReader);
      close(conn);
    }
  }


  /**
   * secretKey와 apiKey를 이용해 salt 값 파생
   * @return salt 값
   */
  private String deriveSalt() {
    return this.secretKey + apiKey.charAt(0) + apiKey.charAt(2) + apiKey.charAt(4);
  }


  /**
   * 메시지 요청 처리
   * @param request 메시지 요청 객체
   * @return 발송 요청 결과
   */
  public Response sendMessage(MessageRequest request) {
    // Only files added with addAttachFile make the request multipart; attachment paths inside the
    // message do not.
    return request.hasAttachments() ? sendMultipartRequest(request) : sendJsonRequest(request);
  }


  /**
   * 메시지 결과 요청 처리
   * @param request 메시지 요청 객체
   * @return 메시지 발송 결과
   */
  public Response inquireReport(ReportRequest request) {
    return sendJsonRequest(request);
  }


  /**
   * 예약 발송 조회 요청 처리
   * @param request 예약 조회 요청 객체
   * @return 조회 요청 결과
   */
  public Response inquireReserve(ReserveRequest request) {
    return sendJsonRequest(request);
  }

}
