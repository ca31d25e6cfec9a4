/*
 * Groups the SDK's message codes and payload types as nested members of one interface. Most enums
 * carry integer codes, and where valueOfCode exists it returns null for an unknown code. Message
 * and Bundle keep attachments, and Message also keeps receivers, in TreeMaps keyed by sequence or
 * attach id. Their serialize methods build JSON text with JsonBuilder and embed each child's
 * serialized form in a bracketed array separated by a comma and space. Request and AttachRequest
 * state what a sendable request supplies: its body, its URL and, for the latter, its files.
 */
package com.brareza.openapi.sdk.cmn;

import java.io.File;
import java.util.List;
import java.util.StringJoiner;
import java.util.TreeMap;

public interface Types {

	public static enum MessageType{
		SMS(1),
		VMS(2),
		FMS(3),
		MMS(4);
		
		public int code = 0;
		
		private MessageType(int code) {
			this.code = code;
		}
		
		/**
		 * Scans values() in turn; an unmatched code such as 0 or 5 returns null, so callers must
		 * check the result before use.
		 */
		public static MessageType valueOfCode(int code) {
			for(MessageType type : MessageType.values()) {
				if(type.code == code) {
					return type;
				}
			}
			
			return null;
		}
	}
	
	public static enum MessageSubType{
		TEXT(1),
		URL(2),
		IMAGE(3),
		AUDIO(4),
		VIDEO(5),
		SCENARIO(6),
		CLICK_TO_CALL(7);
		
		public int code = 0;
		
		private MessageSubType(int code) {
			this.code = code;
		}
		
		public static MessageSubType valueOfCode(int code) {
			for(MessageSubType type : MessageSubType.values()) {
				if(type.code == code) {
					return type;
				}
			}
			
			return null;
		}
	}
	
	public static enum ReserveType{
		NOW(1),
		RESERVE(2);
		
		public int code = 0;
		
		private ReserveType(int code) {
			this.code = code;
		}
	}
	
	public static enum ReserveReqType{
		CANCEL(0),
		INQUERY(1);
		
		public int code = 0;
		
		private ReserveReqType(int code) {
			this.code = code;
		}
		
		/**
		 * 0 maps to CANCEL and 1 to INQUERY; any other code returns null.
		 */
		public static ReserveReqType valueOfCode(int code) {
			for(ReserveReqType type : ReserveReqType.values()) {
				if(type.code == code) {
					return type;
				}
			}
			
			return null;
		}
	}
	
	public static enum ConvertType{
		TTF_CONV,	//텍스트 to 파일
		TTS_CONV_F,	//텍스트 to 여성 음성파일
		TTS_CONV_M	//텍스트 to 남성 음성파일
	}
	
	public static class Receiver{
		public Integer seq = null;
		public String number = null;
		
		public Receiver(Integer seq, String number) {
			this.seq = seq;
			// Stores whatever Utils.onlyNumber returns for the given text, not the raw argument.
			this.number = Utils.onlyNumber(number);
		}

		public String serialize() throws Exception{
			JsonBuilder jb = new JsonBuilder();
			jb.appendItem("Seq", this.seq);
			jb.appendItemQuoted("Number", this.number);
			
			return jb.toString();
		}
	}
	
	public static class Message{
		public String content = null;
		public String subject = null;
		/**
		 * Both maps stay null until the first add, and serialize skips any map that
		 * Utils.isNotEmpty rejects.
		 */
		public TreeMap<Integer, Attachment> attachments = null;
		public TreeMap<Integer, Receiver> receivers = null;
		
		public void addAttachment(Attachment attachment) {
			if(attachments == null) {
				attachments = new TreeMap<Integer, Attachment>();
			}
			
			// TreeMap.put replaces an existing entry with the same attachId, and a null attachId
			// throws NullPointerException.
			attachments.put(attachment.attachId, attachment);
		}
		
		public void addAttachment(String path) {
			// The id is the current map size plus one, so after two adds the next id is 3. If ids
			// 1 and 3 are already present, the computed id is 3 and replaces that entry.
			addAttachment(new Attachment((attachments != null ? attachments.size() : 0) + 1, path));
		}
		
		public void addAttachment(List<String> paths) {
			// A list that Utils.isNotEmpty rejects adds nothing; otherwise the paths are numbered
			// in list order.
			if(Utils.isNotEmpty(paths) == false) {
				return;
			}
			
			for(String path : paths) {
				addAttachment(path);
			}
		}
		
		public void addReceiver(Receiver receiver) {
			if(this.receivers == null) {
				this.receivers = new TreeMap<Integer, Receiver>();
			}
			
			// Keeps receivers sorted by seq. A duplicate seq replaces the earlier receiver, and a
			// null seq makes TreeMap.put throw NullPointerException.
			this.receivers.put(receiver.seq, receiver);
		}
		
		public void addReceiver(Integer seq, String number) {
			addReceiver(new Receiver(seq, number));
		}
		
		public String serialize() throws Exception{
			JsonBuilder jb = new JsonBuilder();
			
			// Content is written whenever it is non-null, even when empty, while subject must pass
			// Utils.isNotEmpty.
			if(this.content != null) {
				jb.appendItemQuoted("Content", this.content);
			}
			
			if(Utils.isNotEmpty(this.subject)) {
				jb.appendItemQuoted("Subject", this.subject);
			}
			
			if(Utils.isNotEmpty(this.receivers)) {
				// Gives text like [{...}, {...}] in ascending seq order, which goes to appendItem
				// as ready-made array text.
				StringJoiner sj = new StringJoiner(", ", "[", "]");
				for(Receiver receiver : this.receivers.values()) {
					sj.add(receiver.serialize());
				}
				
				jb.appendItem("Receivers", sj.toString());
			}
			
			if(Utils.isNotEmpty(this.attachments)) {
				StringJoiner sj = new StringJoiner(", ", "[", "]");
				for(Attachment attachment : this.attachments.values()) {
					sj.add(attachment.serialize());
				}
				
				jb.appendItem("Attachment", sj.toString());
			}
			
			return jb.toString();
		}
	}
	
	public static class Bundle{
		public Integer seq = null;
		public String number = null;
		public String content = null;
		public String subject = null;
		public String callbackUrl = null;
		public TreeMap<Integer, Attachment> attachments = null;
		
		/**
		 * A per-recipient payload: each bundle carries its own number, content, subject, callback
		 * URL and attachments.
		 */
		public Bundle(Integer seq, String number, String content, String subject, String callbackUrl) {
			this.seq = seq;
			this.number = Utils.onlyNumber(number);
			this.content = content;
			this.subject = subject;
			this.callbackUrl = callbackUrl;
		}
		
		public Bundle(Integer seq, String number, String content, String subject, String callbackUrl, List<String> attachmentsPaths) {
			// Sets the fields first, then gives the attachments ids 1, 2, ... in list order.
			this(seq, number, content, subject, callbackUrl);
			this.addAttachment(attachmentsPaths);
		}
		
		public void addAttachment(Attachment attachment) {
			if(attachments == null) {
				attachments = new TreeMap<Integer, Attachment>();
			}
			
			attachments.put(attachment.attachId, attachment);
		}
		
		public void addAttachment(String path) {
			addAttachment(new Attachment((attachments != null ? attachments.size() : 0) + 1, path));
		}
		
		public void addAttachment(List<String> paths) {
			if(Utils.isNotEmpty(paths) == false) {
				return;
			}
			
			for(String path : paths) {
				addAttachment(path);
			}
		}
		
		public String serialize() throws Exception{
			JsonBuilder jb = new JsonBuilder();
			// Seq and Number are always written; the other fields are written only when their
			// checks pass.
			jb.appendItem("Seq", this.seq);
			jb.appendItemQuoted("Number", this.number);
			
			if(this.content != null) {
				jb.appendItemQuoted("Content", this.content);
			}
			
			if(Utils.isNotEmpty(this.subject)) {
				jb.appendItemQuoted("Subject", this.subject);
			}
			
			if(Utils.isNotEmpty(this.callbackUrl)) {
				jb.appendItemQuoted("CallbackURL", this.callbackUrl);
			}
			
			if(Utils.isNotEmpty(this.attachments)) {
				StringJoiner attachmentArray = new StringJoiner(", ", "[", "]");
				for(Attachment attachment : this.attachments.values()) {
					attachmentArray.add(attachment.serialize());
				}
				
				jb.appendItem("Attachment", attachmentArray.toString());
			}
			
			return jb.toString();
		}
	}
	
	/**
	 * attachId orders the attachments within their map and is serialized under the key attachID.
	 */
	public static class Attachment{
		public Integer attachId = null;
		public String path = null;
		
		public Attachment(Integer attachId, String path) {
			this.attachId = attachId;
			this.path = path;
		}

		public String serialize() throws Exception{
			JsonBuilder jb = new JsonBuilder();
			jb.appendItem("attachID", this.attachId);
			jb.appendItemQuoted("Path", this.path);
			
			return jb.toString();
		}
	}
	
	public static interface Request{
		/**
		 * Supplies the request body text; getUrl gives the endpoint it is sent to.
		 */
		public String serialize() throws Exception;
		public String getUrl();
	}
	
	public static interface AttachRequest extends Request{
		/**
		 * Adds the files that go with the serialized body.
		 */
		public List<File> getFiles();
	}
}
