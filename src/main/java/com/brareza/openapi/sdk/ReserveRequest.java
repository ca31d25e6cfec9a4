package com.brareza.openapi.sdk;

import com.brareza.openapi.sdk.cmn.JsonBuilder;
import com.brareza.openapi.sdk.cmn.LineBuffer;
import com.brareza.openapi.sdk.cmn.Types;

import java.util.ArrayList;
import java.util.List;
import java.util.StringJoiner;

/**
 * 예약 발송 조회를 위한 요청 메시지 래퍼 클래스
 * - application/json 처리
 */
public class ReserveRequest implements Types.Request {
  private static final String uri = "/inquiry/reserve/";
  private Types.ReserveReqType type = null;
  private List<Long> jobIds = null;


  /**
   * 조회 타입 조회
   * @return 조회 타입
   */
  Types.ReserveReqType getType() {
    return this.type;
  }


  /**
   * 조회 타입 설정
   * @param type 조회 타입
   */
  private void setType(Types.ReserveReqType type) {
    this.type = type;
  }


  /**
   * 조회 타입 코드로 설정
   * @param type 조회 타입 코드
   */
  public void setType(int type) {
    // Unknown codes are rejected, so a type set through this method is never null.
    Types.ReserveReqType rrt = Types.ReserveReqType.valueOfCode(type);

    if (rrt == null) {
      throw new IllegalArgumentException("Unknown Type: " + type);
    }
    setType(rrt);
  }


  /**
   * job id 리스트 조회
   * @return job id 리스트
   */
  List<Long> getJobIds() {
    return this.jobIds;
  }


  /**
   * 단일 job id 추가
   * @param jobId 추가 job id
   */
  public void addJobId(Long jobId) {
    if (this.jobIds == null) {
      this.jobIds = new ArrayList<>();
    }
    // Unlike ReportRequest, ids accumulate across calls and duplicates are kept.
    this.jobIds.add(jobId);
  }


  /**
   * 복수 job id 추가
   * @param jobIdList 추가 job id 리스트
   */
  public void addJobIds(List<Long> jobIdList) {
    if (this.jobIds == null) {
      this.jobIds = new ArrayList<>();
    }
    this.jobIds.addAll(jobIdList);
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

    // setType must be called before serializing; a null type throws NullPointerException here.
    jb.appendItem("Type", this.type.code);
    StringJoiner sj = new StringJoiner(", ", "[", "]");
    // At least one add call is needed first, since a null list throws NullPointerException here.
    // An empty added list gives "[]".
    for (Long jobId : this.jobIds) {
      sj.add(String.valueOf(jobId));
    }
    jb.appendItem("JobIDs", sj.toString());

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
