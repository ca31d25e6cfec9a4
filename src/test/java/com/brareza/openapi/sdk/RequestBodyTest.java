/*
 * Checks the exact JSON each request class serializes, with no network involved: digit-only
 * numbers, escaping, reserve fields, MMS bundles and attachments, and report and reserve bodies.
 * It also checks the exceptions for an unknown subtype, an unknown reserve type and a missing
 * attachment file.
 */
package com.brareza.openapi.sdk;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Arrays;

import org.junit.Test;

/**
 * 요청 클래스가 만드는 json body와 잘못된 값의 오류
 */
public class RequestBodyTest {

  @Test
  public void smsToOneReceiverEscapesContent() throws Exception {
    MessageRequest.SmsMessageRequest sms = new MessageRequest.SmsMessageRequest();
    sms.setCallbackNumber("02-123-4567");
    sms.setSingleMessage("010-1234-5678", "say \"hi\"\nbye");

    // The expected string shows hyphens stripped from both numbers, the quote and newline escaped
    // as \" and \n, and the single receiver given Seq 1.
    assertEquals("{\"MessageSubType\": 1, \"CallbackNumber\": \"021234567\", \"Message\": {\"Content\": \"say \\\"hi\\\"\\nbye\", "
        + "\"Receivers\": [{\"Seq\": 1, \"Number\": \"01012345678\"}]}}", sms.serialize());
  }

  @Test
  public void reservedMmsWithTwoBundles() throws Exception {
    MessageRequest.MmsMessageRequest mms = new MessageRequest.MmsMessageRequest();
    mms.setCallbackNumber("0212345678");
    mms.setReserveTime("20261231120000");
    mms.addMultiMessage(1, "010-1111-2222", "first", "title", Arrays.asList("/img/a.jpg"));
    mms.addMultiMessage(2, "010-3333-4444", "second", "title");

    // Setting a reserve time adds ReserveType 2 ahead of ReserveTime; the first bundle numbers its
    // one path as attachID 1, while the second, given no list, has no Attachment key.
    assertEquals("{\"MessageSubType\": 1, \"CallbackNumber\": \"0212345678\", \"ReserveType\": 2, \"ReserveTime\": \"20261231120000\", \"Bundle\": ["
        + "{\"Seq\": 1, \"Number\": \"01011112222\", \"Content\": \"first\", \"Subject\": \"title\", \"Attachment\": [{\"attachID\": 1, \"Path\": \"/img/a.jpg\"}]}, "
        + "{\"Seq\": 2, \"Number\": \"01033334444\", \"Content\": \"second\", \"Subject\": \"title\"}]}", mms.serialize());
  }

  @Test
  public void reportAndReserveRequests() throws Exception {
    ReportRequest report = new ReportRequest();
    report.setJobId(1001L, "20261210");
    // A single job id still serializes as a one-element JobIDs array.
    assertEquals("{\"JobIDs\": [1001], \"SendDay\": \"20261210\"}", report.serialize());

    ReserveRequest reserve = new ReserveRequest();
    reserve.setType(0);
    reserve.addJobIds(Arrays.asList(5L, 6L));
    assertEquals("{\"Type\": 0, \"JobIDs\": [5, 6]}", reserve.serialize());
  }

  @Test(expected = IllegalArgumentException.class)
  public void unknownMessageSubType() {
    // The setter itself throws, so an unknown subtype is rejected before serialize is ever called.
    new MessageRequest.SmsMessageRequest().setMessageSubType(99);
  }

  @Test(expected = IllegalArgumentException.class)
  public void unknownReserveType() {
    new ReserveRequest().setType(5);
  }

  @Test(expected = FileNotFoundException.class)
  public void missingAttachFile() throws Exception {
    // The file's existence is checked in addAttachFile, so a missing path fails there, before the
    // request is sent.
    new MessageRequest.MmsMessageRequest().addAttachFile(new File("no/such/file.jpg"));
  }
}
