package no.welraria.hrs.sar.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A container of messages: the pending list or the messages of an operation. Type 1 keeps the
 * messages moved away from it (they are marked moved instead of removed).
 */
public class Messages {

	private String itemName;
	private int type;
	private List<Message> messages = new ArrayList<Message>();

	public Messages(String aItemName, int aType) {
		itemName = aItemName;
		type = aType;
	}

	public void addMessage(Message aMessage) {
		aMessage.setMessageContainer(this);
		messages.add(aMessage);
	}

	public void removeMessage(Message aMessage) {
		messages.remove(aMessage);
	}

	public List<Message> getMessageList() {
		return messages;
	}

	public int getType() {
		return type;
	}

	public String getItemName() {
		return itemName;
	}
}
