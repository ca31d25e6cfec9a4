package com.brareza.openapi.sdk;

import com.brareza.openapi.sdk.cmn.JsonBuilder;
import com.brareza.openapi.sdk.cmn.LineBuffer;
import com.brareza.openapi.sdk.cmn.Types;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.StringJoiner;

/**
 * 발송 결과 조회를 위한 요청 메시지 래퍼 클래스
 * - application/json 처리
 */
public class ReportRequest implements Types.Request {
  private static final String uri = "/inquiry/report/";
  private List<Long> jobIds = null;
  private String sendDay = null;


  /**
   * job id 리스트 조회
   * @return job id 리스트
   */
  List<Long> getJobIds() {
    return this.jobIds;
  }


  /**
   * 단일 job id 설정
   * @param jobId 대상 job id
   * @param sendDay 발송일
   */
  public void setJobId(Long jobId, String sendDay) {
    if (this.jobIds != null) {
      this.jobIds.clear();
      this.jobIds = null;
    }
    // Replaces any earlier ids rather than appending to them.
    this.jobIds = new ArrayList<>(Arrays.asList(new Long[] {jobId}));
    this.sendDay = sendDay;
  }


  /**
   * 복수 job id 설정
   * @param jobIdList 대상 job id 리스트
   * @param sendDay 발송일
   */
  public void setJobIds(List<Long> jobIdList, String sendDay) {
    if (this.jobIds != null) {
      this.jobIds.clear();
      this.jobIds = null;
    }
    // Copies the caller's list, so later changes to it do not affect this request; a null list
    // throws NullPointerException.
    this.jobIds = new ArrayList<>(jobIdList);
    this.sendDay = sendDay;
  }


  /**
   * 발송일 조회
   * @return sendDay
   */
  String getSendDay() {
    return this.sendDay;
  }


  /**
   * uri 조회
   * @return uri
   */
  @Override
  public String getUrl() {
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
    StringJoiner sj = new StringJoiner(", ", "[", "]");

    // Job ids must be set first, or this loop throws NullPointerException. For example, ids 10 and
    // 11 give [10, 11].
    for (Long jobId : this.jobIds) {
      sj.add(String.valueOf(jobId));
    }
    jb.appendItem("JobIDs", sj.toString());
    jb.appendItemQuoted("SendDay", this.sendDay);

    return jb.toString();
  }


  /**
   * 요청 string 조회
   * @return 메시지 내용
   */
  @Override
  public String toString() {
    LineBuffer lb = new LineBuffer();
    String body = null;

    try {
      body = serialize();
    } catch (Exception e) {
      body = "(" + e.toString() + ")";
    }

    lb.append("body=%s", body);

    return lb.toString();
  }

}
