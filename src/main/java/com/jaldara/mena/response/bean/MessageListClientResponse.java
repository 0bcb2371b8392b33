/*
 * Holds the inbox message entries plus a separate list of deleted message ids, and ResponseUtil
 * reads JSON into it for GET_INBOX_MESSAGE_LIST. Both lists are null until set.
 */
package com.jaldara.mena.response.bean;

import com.jaldara.mena.common.bean.BaseRequestResponse;

import java.util.ArrayList;
import java.util.List;

public class MessageListClientResponse extends BaseRequestResponse {

	private List<MessageListResponse> messages;

	/**
	 * Typed as ArrayList rather than List, so setDeletedMessages takes only ArrayList instances.
	 */
	private ArrayList<Long> deletedMessages;

	public List<MessageListResponse> getMessages() {
		return messages;
	}

	public void setMessages(List<MessageListResponse> messages) {
		this.messages = messages;
	}

	public ArrayList<Long> getDeletedMessages() {
		return deletedMessages;
	}

	public void setDeletedMessages(ArrayList<Long> deletedMessages) {
		this.deletedMessages = deletedMessages;
	}

}
