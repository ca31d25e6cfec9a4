package com.brareza.openapi.sdk;

import com.brareza.openapi.sdk.cmn.JsonBuilder;
import com.brareza.openapi.sdk.cmn.LineBuffer;
import com.brareza.openapi.sdk.cmn.Types;
import com.brareza.openapi.sdk.cmn.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;
import java.util.TreeMap;

/**
 * SMS, VMS, FMS, MMS 전송을 위한 메시지 래퍼 클래스
 * - 첨부파일이 있으면 multipart/form-data, 없으면 application/json 처리
 */
public abstract class MessageRequest implements Types.AttachRequest {
  private Types.MessageType messageType = null;
  private Types.MessageSubType messageSubType = Types.MessageSubType.TEXT;
  private String callbackNumber = null;
  private String sendNumber = null;
  private Types.ReserveType reserveType = null;
  private String reserveTime = null;
  private String reserveDTime = null;
  private String customMessageId = null;
  private String cdrId = null;
  private String cdrTime = null;
  private String callbackUrl = null;
  private Types.ConvertType convertType = null;
  private Types.Message message = null;
  private TreeMap<Integer, Types.Bundle> bundles = null;
  private List<File> files = null;

  /**
   * 생성자
   */
  private MessageRequest(Types.MessageType messageType) {
    this.messageType = messageType;
  }


  /**
   * 메시지 종류 조회
   * @return 메시지 종류
   */
  Types.MessageType getMessageType() {
    return this.messageType;
  }


  /**
   * 메시지 sub 종류 조회. 미지정시 기본 text
   * @return sub 종류
   */
  Types.MessageSubType getMessageSubType() {
    // Falls back to TEXT if the field is ever null.
    return (this.messageSubType != null) ? this.messageSubType : Types.MessageSubType.TEXT;
  }


  /**
   * 메시지 sub 종류 설정
   * <pre>
   * - TEXT: 텍스트 메시지
   * - URL: URL 메시지
   * </pre>
   * @param messageSubType 메시지 sub 종류
   */
  private void setMessageSubType(Types.MessageSubType messageSubType) {
    this.messageSubType = messageSubType;
  }


  /**
   * 메시지 sub 종류 코드로 설정
   * @param messageSubType 메시지 sub 종류 코드
   */
  public void setMessageSubType(int messageSubType) {
    // Unknown codes are rejected, so this path never stores null.
    Types.MessageSubType mst = Types.MessageSubType.valueOfCode(messageSubType);

    if (mst == null) {
      throw new IllegalArgumentException("Unknown MessageSubType: " + messageSubType);
    }
    setMessageSubType(mst);
  }


  /**
   * 발신자 번호 조회
   * @return 발신자 번호
   */
  String getCallbackNumber() {
    return this.callbackNumber;
  }


  /**
   * 발신자 번호 설정
   * @param callbackNumber 발신자 번호
   */
  public void setCallbackNumber(String callbackNumber) {
    this.callbackNumber = Utils.onlyNumber(callbackNumber);
  }


  /**
   * 메시지 조회
   * @return 메시지
   */
  Types.Message getMessage() {
    return this.message;
  }


  /**
   * 메시지 설정
   * @param content 메시지 내용
   * @param subject 제목
   * @param paths 첨부파일 path 리스트
   */
  private void setMessage(String content, String subject, List<String> paths) {
    // The message is reused across calls: content and subject are overwritten, while receivers
    // added earlier remain.
    if (this.message == null) {
      this.message = new Types.Message();
    }
    this.message.content = content;
    this.message.subject = subject;
    this.message.addAttachment(paths);
  }


  /**
   * 단일 메시지 설정
   * @param number 수신자 번호
   * @param content 메시지 내용
   * @param subject 제목
   * @param callbackUrl 콜백URL
   * @param paths 첨부파일 path 리스트
   */
  protected void setSingleMessage(String number, String content, String subject, String callbackUrl, List<String> paths) {
    setMessage(content, subject, paths);
    // A single message always uses receiver sequence 1.
    this.message.addReceiver(1, number);
    setCallbackUrl(callbackUrl);
  }


  /**
   * 브로드 타입 메시지 설정
   * @param content 메시지 내용
   * @param subject 제목
   * @param callbackUrl 콜백URL
   * @param paths 첨부파일 path 리스트
   */
  protected void setBroadMessage(String content, String subject, String callbackUrl, List<String> paths) {
    setMessage(content, subject, paths);
    setCallbackUrl(callbackUrl);
  }


  /**
   * 브로드 타입 메시지 수신자 추가
   * @param seq      순번
   * @param number   수신자 번호
   */
  public void addBroadReceiver(Integer seq, String number) {
    // The message is created on demand, so receivers may be added before or after setBroadMessage.
    if (this.message == null) {
      this.message = new Types.Message();
    }
    this.message.addReceiver(seq, number);
  }


  /**
   * 멀티 타입 메시지 조회
   * @return 멀티 타입 메시지
   */
  TreeMap<Integer, Types.Bundle> getBundles() {
    return this.bundles;
  }


  /**
   * 멀티 타입 메시지 bundle 추가
   * @param bundle 멀티 타입 메시지 bundle
   */
  private void addBundle(Types.Bundle bundle) {
    if (this.bundles == null) {
      this.bundles = new TreeMap<>();
    }
    // Keyed by seq: a repeated seq replaces the earlier bundle, bundles serialize in ascending seq
    // order, and a null seq throws NullPointerException.
    this.bundles.put(bundle.seq, bundle);
  }


  /**
   * 멀티 타입 메시지 추가
   * @param seq 순번
   * @param number 수신자 번호
   * @param content 메시지 내용
   * @param subject 제목
   * @param callbackUrl 콜백URL
   * @param paths 첨부파일 path 리스트
   */
  protected void addMultiMessage(Integer seq, String number, String content, String subject, String callbackUrl, List<String> paths) {
    addBundle(new Types.Bundle(seq, number, content, subject, callbackUrl, paths));

    // Any bundle with a callback URL switches the whole request to the URL sub type. Nothing
    // switches it back.
    if (Utils.isNotEmpty(callbackUrl)) {
      setMessageSubType(Types.MessageSubType.URL);
    }
  }


  /**
   * 발신자 번호 조회
   * @return 발신자 번호
   */
  String getSendNumber() {
    return this.sendNumber;
  }


  /**
   * 발신자 번호 설정
   * @param sendNumber 발신자 번호
   */
  public void setSendNumber(String sendNumber) {
    this.sendNumber = Utils.onlyNumber(sendNumber);
  }


  /**
   * 예약 타입 조회
   * @return 예약 타입
   */
  Types.ReserveType getReserveType() {
    return this.reserveType;
  }


  /**
   * 예약 시간 조회
   * @return 예약 시간
   */
  String getReserveTime() {
    return this.reserveTime;
  }


  /**
   * 예약 시간 설정
   * @param reserveTime 예약 시간
   */
  public void setReserveTime(String reserveTime) {
    this.reserveTime = reserveTime;
    // Any non-null time, even an empty one, marks the request as reserved, and null clears the
    // reserve type. An empty time is then left out of the body.
    this.reserveType = (reserveTime != null) ? Types.ReserveType.RESERVE : null;
  }


  /**
   * 등록 시간 조회
   * @return 등록 시간
   */
  String getReserveDTime() {
    return this.reserveDTime;
  }


  /**
   * 등록 시간 설정
   * @param reserveDTime 등록 시간
   */
  public void setReserveDTime(String reserveDTime) {
    this.reserveDTime = reserveDTime;
  }


  /**
   * 사용자 지정 메시지 ID 조회
   * @return 사용자 지정 메시지 ID
   */
  String getCustomMessageId() {
    return this.customMessageId;
  }


  /**
   * 사용자 지정 메시지 ID 설정
   * @param customMessageId 사용자 지정 메시지 ID
   */
  public void setCustomMessageId(String customMessageId) {
    this.customMessageId = customMessageId;
  }


  /**
   * CDR ID 조회
   * @return CDR ID
   */
  String getCdrId() {
    return this.cdrId;
  }


  /**
   * CDR ID 설정
   * @param cdrId CDR ID
   */
  public void setCdrId(String cdrId) {
    this.cdrId = cdrId;
  }


  /**
   * CDR 시간 조회
   * @return CDR 시간
   */
  String getCdrTime() {
    return this.cdrTime;
  }


  /**
   * CDR 시간 설정
   * @param cdrTime CDR 시간
   */
  public void setCdrTime(String cdrTime) {
    this.cdrTime = cdrTime;
  }


  /**
   * 콜백 URL 조회
   * @return 콜백 URL
   */
  String getCallbackUrl() {
    return this.callbackUrl;
  }


  /**
   * 콜백 URL 설정
   * @param callbackUrl 콜백 URL
   */
  private void setCallbackUrl(String callbackUrl) {
    this.callbackUrl = callbackUrl;

    // A later null or empty URL keeps a URL sub type that was set earlier.
    if (Utils.isNotEmpty(callbackUrl)) {
      setMessageSubType(Types.MessageSubType.URL);
    }
  }


  /**
   * sub 변환 종류 조회
   * @return sub 변환 종류
   */
  Types.ConvertType getConvertType() {
    return this.convertType;
  }


  /**
   * sub 변환 종류 설정
   * @param convertType sub 변환 종류
   */
  private void setConvertType(Types.ConvertType convertType) {
    this.convertType = convertType;
  }


  /**
   * sub 변환 종류 이름으로 설정
   * @param convertType sub 변환 종류 이름
   */
  public void setConvertType(String convertType) {
    // valueOf matches the constant name exactly, case included.
    Types.ConvertType ct = Types.ConvertType.valueOf(convertType);

    if (ct == null) {
      throw new IllegalArgumentException("Unknown ConvertType: " + convertType);
    }
    setConvertType(ct);
  }


  /**
   * 첨부파일 object 조회
   * @return 첨부파일 object
   */
  @Override
  public List<File> getFiles() {
    return this.files;
  }


  /**
   * 첨부파일 보유 여부
   * @return 첨부파일 보유 여부
   */
  boolean hasAttachments() {
    return (Utils.isNotEmpty(this.files));
  }


  /**
   * 단일 첨부파일 설정
   * @param file 첨부파일 object
   *
   * @throws FileNotFoundException
   */
  public void addAttachFile(File file) throws FileNotFoundException {
    // The file must exist when it is added; a null file throws NullPointerException here.
    if (!file.exists()) {
      throw new FileNotFoundException(file.getPath());
    }
    if (this.files == null) {
      this.files = new ArrayList<>();
    }
    this.files.add(file);
  }


  /**
   * 복수 첨부파일 설정
   * @param files file 리스트
   *
   * @throws FileNotFoundException
   */
  public void addAttachFiles(List<File> files) throws FileNotFoundException {
    // Stops at the first missing file; files added before it stay attached.
    for (File file : files) {
      addAttachFile(file);
    }
  }


  /**
   * uri 조회
   * @return uri
   */
  @Override
  public String getUrl() {
    String uri = null;

    if (this.messageType == Types.MessageType.SMS) {
      uri = "/send/sms";
    } else if (this.messageType == Types.MessageType.VMS) {
      uri = "/send/vms";
    } else if (this.messageType == Types.MessageType.FMS) {
      uri = "/send/fms";
    } else if (this.messageType == Types.MessageType.MMS) {
      uri = "/send/mms";
    }

    // Returns null for any other type, which none of the nested classes pass.
    return uri;
  }


  /**
   * json body 조회
   * @return json body
   *
   * @throws Exception
   */
  @Override
  public String serialize() throws Exception {
    JsonBuilder jb = new JsonBuilder();

    // 공통 파라미터
    jb.appendItem("MessageSubType", this.messageSubType.code);
    jb.appendItemQuoted("CallbackNumber", this.callbackNumber);
    if (Utils.isNotEmpty(this.sendNumber)) {
      jb.appendItemQuoted("SendNumber", this.sendNumber);
    }
    if (this.reserveType != null) {
      jb.appendItem("ReserveType", this.reserveType.code);
      if (this.reserveType == Types.ReserveType.RESERVE) {
        if (Utils.isNotEmpty(this.reserveTime)) {
          jb.appendItemQuoted("ReserveTime", this.reserveTime);
        }
        if (Utils.isNotEmpty(this.reserveDTime)) {
          jb.appendItemQuoted("ReserveDTime", this.reserveDTime);
        }
      }
    }
    if (Utils.isNotEmpty(this.customMessageId)) {
      jb.appendItemQuoted("CustomMessageID", this.customMessageId);
    }
    if (Utils.isNotEmpty(this.cdrId)) {
      jb.appendItemQuoted("CDRID", this.cdrId);
    }
    if (Utils.isNotEmpty(this.cdrTime)) {
      jb.appendItemQuoted("CDRTime", this.cdrTime);
    }
    if (Utils.isNotEmpty(this.callbackUrl)) {
      jb.appendItemQuoted("CallbackURL", this.callbackUrl);
    }
    if (this.convertType != null) {
      jb.appendItemQuoted("ConvertType", this.convertType);
    }

    // 메시지
    if (this.message != null) {
      jb.appendItem("Message", this.message.serialize());
    } else if (Utils.isNotEmpty(this.bundles)) {
      StringJoiner sj = new StringJoiner(", ", "[", "]");

      for (Types.Bundle bundle : this.bundles.values()) {
        sj.add(bundle.serialize());
      }
      jb.appendItem("Bundle", sj.toString());
    }

    return jb.toString();
  }


  /**
   * 메시지 내용 string 조회
   * @return 메시지 내용
   */
  @Override
  public String toString() {
    LineBuffer lb = new LineBuffer();
    String body = null;

    try {
      // Serialization errors are shown inline, so toString never throws.
      body = serialize();
    } catch (Exception e) {
      body = "(" + e.toString() + ")";
    }

    lb.append("[%s] body=%s", this.messageType, body);
    lb.append("\n, files=%s", this.files);

    return lb.toString();
  }


  /**
   * SMS 전송을 위한 메시지 래퍼 클래스
   */
  public static class SmsMessageRequest extends MessageRequest {

    /**
     * 생성자
     */
    public SmsMessageRequest() {
      super(Types.MessageType.SMS);
    }


    /**
     * 단일 메시지 설정
     * @param number 수신자 번호
     * @param content 메시지 내용
     * @param callbackUrl 콜백URL
     */
    public void setSingleMessage(String number, String content, String callbackUrl) {
      super.setSingleMessage(number, content, null, callbackUrl, null);
    }


    /**
     * 단일 메시지 설정
     * @param number 수신자 번호
     * @param content 메시지 내용
     */
    public void setSingleMessage(String number, String content) {
      super.setSingleMessage(number, content, null, null, null);
    }


    /**
     * 브로드 타입 메시지 설정
     * @param content 메시지 내용
     * @param callbackUrl 콜백URL
     */
    public void setBroadMessage(String content, String callbackUrl) {
      super.setBroadMessage(content, null, callbackUrl, null);
    }


    /**
     * 브로드 타입 메시지 설정
     * @param content 메시지 내용
     */
    public void setBroadMessage(String content) {
      super.setBroadMessage(content, null, null, null);
    }


    /**
     * 멀티 타입 메시지 추가
     * @param seq 순번
     * @param number 수신자 번호
     * @param content 메시지 내용
     * @param callbackUrl 콜백URL
     */
    public void addMultiMessage(Integer seq, String number, String content, String callbackUrl) {
      super.addMultiMessage(seq, number, content, null, callbackUrl, null);
    }


    /**
     * 멀티 타입 메시지 추가
     * @param seq      순번
     * @param number   수신자 번호
     * @param content  메시지 내용
     */
    public void addMultiMessage(Integer seq, String number, String content) {
      super.addMultiMessage(seq, number, content, null, null, null);
    }

  }


  /**
   * 첨부파일이 있을수 있는 메시지 전송 클래스
   */
  abstract static class AttachableMessageRequest extends MessageRequest { // NOSONAR

    /**
     * 생성자
     */
    protected AttachableMessageRequest(Types.MessageType messageType) {
      super(messageType);
    }


    /**
     * 단일 메시지 설정
     * @param number 수신자 번호
     * @param content 메시지 내용
     * @param subject 제목
     * @param paths 첨부파일 path 리스트
     */
    public void setSingleMessage(String number, String content, String subject, List<String> paths) {
      super.setSingleMessage(number, content, subject, null, paths);
    }


    /**
     * 단일 메시지 설정
     * @param number 수신자 번호
     * @param content 메시지 내용
     * @param subject 제목
     */
    public void setSingleMessage(String number, String content, String subject) {
      super.setSingleMessage(number, content, subject, null, null);
    }


    /**
     * 브로드 타입 메시지 설정
     * @param content 메시지 내용
     * @param subject 제목
     * @param paths 첨부파일 path 리스트
     */
    public void setBroadMessage(String content, String subject, List<String> paths) {
      super.setBroadMessage(content, subject, null, paths);
    }


    /**
     * 브로드 타입 메시지 설정
     * @param content 메시지 내용
     * @param subject 제목
     */
    public void setBroadMessage(String content, String subject) {
      super.setBroadMessage(content, subject, null, null);
    }


    /**
     * 멀티 타입 메시지 추가
     * @param seq 순번
     * @param number 수신자 번호
     * @param content 메시지 내용
     * @param subject 제목
     * @param paths 첨부파일 path 리스트
     */
    public void addMultiMessage(Integer seq, String number, String content, String subject, List<String> paths) {
      super.addMultiMessage(seq, number, content, subject, null, paths);
    }


    /**
     * 멀티 타입 메시지 추가
     * @param seq 순번
     * @param number 수신자 번호
     * @param content 메시지 내용
     * @param subject 제목
     */
    public void addMultiMessage(Integer seq, String number, String content, String subject) {
      super.addMultiMessage(seq, number, content, subject, null, null);
    }

  }


  /**
   * VMS 전송을 위한 메시지 래퍼 클래스
   */
  public static class VmsMessageRequest extends AttachableMessageRequest {

    /**
     * 생성자
     */
    public VmsMessageRequest() {
      super(Types.MessageType.VMS);
    }

  }


  /**
   * FMS 전송을 위한 메시지 래퍼 클래스
   */
  public static class FmsMessageRequest extends AttachableMessageRequest {

    /**
     * 생성자
     */
    public FmsMessageRequest() {
      super(Types.MessageType.FMS);
    }

  }


  /**
   * MMS 전송을 위한 메시지 래퍼 클래스
   */
  public static class MmsMessageRequest extends AttachableMessageRequest {

    /**
     * 생성자
     */
    public MmsMessageRequest() {
      super(Types.MessageType.MMS);
    }

  }

}
