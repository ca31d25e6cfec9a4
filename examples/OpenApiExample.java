/*
 * One short example of the SDK in use: sends an SMS broadcast, an MMS with a file, a reserved SMS that it
 * inquires and cancels, then inquires the report of the first job, printing each Response.
 *
 * Usage: OpenApiExample baseUrl apiKey secretKey fileToAttach   (the README runs it against stubs/)
 */
import com.brareza.openapi.sdk.ApiClient;
import com.brareza.openapi.sdk.MessageRequest;
import com.brareza.openapi.sdk.ReportRequest;
import com.brareza.openapi.sdk.ReserveRequest;
import com.brareza.openapi.sdk.Response;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Runs five calls in sequence against one ApiClient built from the arguments, passing each
 * Response through print, which echoes it and returns it so the call can be used inline. Later
 * steps depend on earlier answers: find pulls the reserved message's JobID for the inquiry and the
 * cancel, and the first broadcast's JobID and SendDay for the report.
 */
public class OpenApiExample {

  public static void main(String[] args) throws Exception {
    if (args.length < 4) {
      System.err.println("usage: OpenApiExample baseUrl apiKey secretKey fileToAttach");
      System.exit(2);
    }
    // The base URL, args[0], is passed last, after the two keys.
    ApiClient client = new ApiClient(args[1], args[2], args[0]);

    MessageRequest.SmsMessageRequest sms = new MessageRequest.SmsMessageRequest();
    sms.setCallbackNumber("02-1234-5678");
    sms.setBroadMessage("Hello from the OpenAPI SDK");
    sms.addBroadReceiver(1, "010-1111-2222");
    sms.addBroadReceiver(2, "010-3333-4444");
    Response first = print("SMS broadcast", client.sendMessage(sms));

    MessageRequest.MmsMessageRequest mms = new MessageRequest.MmsMessageRequest();
    mms.setCallbackNumber("02-1234-5678");
    mms.setSingleMessage("010-1111-2222", "See the attached file", "Attachment");
    mms.addAttachFile(new File(args[3]));
    print("MMS with an attached file", client.sendMessage(mms));

    MessageRequest.SmsMessageRequest later = new MessageRequest.SmsMessageRequest();
    later.setCallbackNumber("02-1234-5678");
    later.setSingleMessage("010-5555-6666", "A message reserved for tomorrow");
    // Adds 24 × 3600 × 1000 = 86,400,000 ms to the current time, so the reserve time is one day
    // ahead, written as 14 digits from year down to seconds.
    later.setReserveTime(new SimpleDateFormat("yyyyMMddHHmmss").format(new Date(System.currentTimeMillis() + 24 * 3600 * 1000L)));
    Long reservedJobId = Long.valueOf(find(print("reserved SMS", client.sendMessage(later)), "JobID"));

    ReserveRequest inquiry = new ReserveRequest();
    // Type 1 is used for the inquiry and type 0 below for the cancel; both go through
    // inquireReserve with the same job id.
    inquiry.setType(1);
    inquiry.addJobId(reservedJobId);
    print("reserve inquiry", client.inquireReserve(inquiry));

    ReserveRequest cancel = new ReserveRequest();
    cancel.setType(0);
    cancel.addJobId(reservedJobId);
    print("reserve cancel", client.inquireReserve(cancel));

    ReportRequest report = new ReportRequest();
    report.setJobId(Long.valueOf(find(first, "JobID")), find(first, "SendDay"));
    print("report of the first job", client.inquireReport(report));
  }

  private static Response print(String title, Response response) {
    System.out.println("== " + title + "\n" + response);
    return response;
  }

  private static String find(Response response, String name) {
    // The number may be quoted or bare, so "JobID": "42" and "JobID": 42 both yield 42; only
    // digits are captured and the first match wins, while a null body becomes the text null, which
    // never matches.
    Matcher m = Pattern.compile("\"" + name + "\":\\s*\"?(\\d+)").matcher(String.valueOf(response.getBodyString()));
    if (!m.find()) {
      throw new IllegalStateException("no " + name + " in the answer: " + response);
    }
    return m.group(1);
  }
}
