/*
 * Runs ApiClient end to end against an in-process HTTPS server from OpenApiStub that keeps its
 * jobs in memory. The server is started once on a free port before all tests, and the JVM trust
 * store is pointed at its keystore so the TLS handshake succeeds. One shared client signs with the
 * same key pair the server checks. Tests send SMS and MMS, then feed the returned JobID and
 * SendDay into reserve and report inquiries. Finally they check that a wrong secret and a closed
 * port come back inside the Response instead of as exceptions.
 */
package com.brareza.openapi.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileOutputStream;
import java.net.ServerSocket;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import stubs.OpenApiStub;

/**
 * ApiClient의 각 작업을 stubs/의 OpenAPI 서버 대역에 호출
 */
public class ApiClientTest {
  private static final String API_KEY = "test-api-key";
  private static final String SECRET_KEY = "test-secret-key";
  private static HttpsServer server;
  private static String baseUrl;
  private static ApiClient client;

  @Rule
  public TemporaryFolder folder = new TemporaryFolder();

  @BeforeClass
  public static void startStub() throws Exception {
    // Port 0 lets the server pick a free port; baseUrl is then built from the port it actually
    // bound.
    server = OpenApiStub.start(0, API_KEY, SECRET_KEY);
    // Must be set before any HTTPS connection is opened, because the default SSL context reads
    // these properties when it is first created; keytool's certificate for localhost is
    // self-signed.
    System.setProperty("javax.net.ssl.trustStore", OpenApiStub.KEYSTORE);
    System.setProperty("javax.net.ssl.trustStorePassword", OpenApiStub.PASSWORD);
    baseUrl = "https://localhost:" + server.getAddress().getPort() + "/V1";
    client = new ApiClient(API_KEY, SECRET_KEY, baseUrl);
  }

  @AfterClass
  public static void stopStub() {
    // A delay of 0 stops the server at once without waiting for open exchanges.
    server.stop(0);
  }

  /**
   * Two receivers with Seq 1 and 2, so the server answers ReceiverCount 2 and a report lists both
   * digit-only numbers.
   */
  private static MessageRequest smsBroadcast() {
    MessageRequest.SmsMessageRequest sms = new MessageRequest.SmsMessageRequest();
    sms.setCallbackNumber("02-123-4567");
    sms.setBroadMessage("hello");
    sms.addBroadReceiver(1, "010-1111-2222");
    sms.addBroadReceiver(2, "010-3333-4444");
    return sms;
  }

  private static String field(Response response, String name) {
    // Matches the key, a colon, exactly one space, an optional quote, then digits, so it reads
    // both "JobID": 1001 and "SendDay": "20261210"; it relies on the spacing the server writes.
    Matcher m = Pattern.compile("\"" + name + "\": \"?(\\d+)").matcher(response.getBodyString());
    // Fails with the whole response as the message when the field is absent, for example on an
    // error body.
    assertTrue(response.toString(), m.find());
    return m.group(1);
  }

  @Test
  public void sendSmsBroadcast() {
    Response response = client.sendMessage(smsBroadcast());

    assertEquals(response.toString(), 200, (int) response.getHttpResponseCode());
    assertEquals("2", field(response, "ReceiverCount"));
    assertNotNull(field(response, "JobID"));
  }

  @Test
  public void sendMmsWithTwoFilesAsMultipart() throws Exception {
    MessageRequest.MmsMessageRequest mms = new MessageRequest.MmsMessageRequest();
    mms.setCallbackNumber("0212345678");
    mms.setSingleMessage("010-1111-2222", "photos", "subject");
    for (String name : Arrays.asList("a.txt", "b.txt")) {
      // TemporaryFolder deletes these files after each test.
      File file = folder.newFile(name);
      FileOutputStream out = new FileOutputStream(file);
      // Each name is five ASCII bytes, which is the Size 5 the server reports for both file parts.
      out.write(name.getBytes("UTF-8"));
      out.close();
      mms.addAttachFile(file);
    }
    Response response = client.sendMessage(mms);

    assertEquals(response.toString(), 200, (int) response.getHttpResponseCode());
    assertTrue(response.getBodyString(), response.getBodyString().contains(
        "\"FileCount\": 2, \"Files\": [{\"Name\": \"a.txt\", \"Size\": 5}, {\"Name\": \"b.txt\", \"Size\": 5}]"));
  }

  @Test
  public void reservedSmsIsInquiredThenCancelled() {
    MessageRequest sms = smsBroadcast();
    // setReserveTime makes the body carry ReserveType 2, which the server stores with state
    // reserved instead of sent.
    sms.setReserveTime("20991231120000");
    Response sent = client.sendMessage(sms);
    Long jobId = Long.valueOf(field(sent, "JobID"));

    ReserveRequest inquiry = new ReserveRequest();
    // Type 1 only inquires; the Type 0 request below cancels, and the server cancels a job only
    // while its state is reserved.
    inquiry.setType(1);
    inquiry.addJobId(jobId);
    assertTrue(client.inquireReserve(inquiry).getBodyString().contains("\"State\": \"reserved\", \"ReserveTime\": \"20991231120000\""));

    ReserveRequest cancel = new ReserveRequest();
    cancel.setType(0);
    cancel.addJobId(jobId);
    assertTrue(client.inquireReserve(cancel).getBodyString().contains("\"Cancelled\": true"));

    ReportRequest report = new ReportRequest();
    // The report must carry the SendDay the send returned, because the server answers not found
    // for a job filed under another day.
    report.setJobId(jobId, field(sent, "SendDay"));
    // After the cancel, every receiver of the job reports the job's cancelled state.
    assertTrue(client.inquireReport(report).getBodyString().contains("\"Number\": \"01011112222\", \"State\": \"cancelled\""));
  }

  @Test
  public void reportListsSentReceiversAndUnknownJob() {
    Response sent = client.sendMessage(smsBroadcast());
    Long jobId = Long.valueOf(field(sent, "JobID"));

    ReportRequest report = new ReportRequest();
    // The server issues ids from 1001 upward by one, so 999999 is not issued in this run and
    // yields the not found entry.
    report.setJobIds(Arrays.asList(jobId, 999999L), field(sent, "SendDay"));
    Response response = client.inquireReport(report);

    assertEquals(response.toString(), 200, (int) response.getHttpResponseCode());
    assertTrue(response.getBodyString(), response.getBodyString().contains("[{\"Number\": \"01011112222\", \"State\": \"sent\"}, "
        + "{\"Number\": \"01033334444\", \"State\": \"sent\"}]}, {\"JobID\": 999999, \"State\": \"not found\"}"));
  }

  @Test
  public void errorsComeBackInTheResponse() throws Exception {
    // The server answers 401 with a message naming SECRET-KEY, and this arrives as an ordinary
    // Response, not an exception.
    Response refused = new ApiClient(API_KEY, "wrong-secret", baseUrl).sendMessage(smsBroadcast());
    assertEquals(401, (int) refused.getHttpResponseCode());
    assertTrue(refused.getBodyString(), refused.getBodyString().contains("SECRET-KEY"));

    // Binding port 0 and closing the socket frees a port on which nothing is listening, so the
    // connection is refused.
    ServerSocket socket = new ServerSocket(0);
    int closedPort = socket.getLocalPort();
    socket.close();
    Response unreachable = new ApiClient(API_KEY, SECRET_KEY, "https://localhost:" + closedPort + "/V1").sendMessage(smsBroadcast());
    // With no HTTP exchange, the failure is held in getError and the response code stays null.
    assertNotNull(unreachable.getError());
    assertNull(unreachable.getHttpResponseCode());
    assertFalse(unreachable.isHttpOk());
  }
}
