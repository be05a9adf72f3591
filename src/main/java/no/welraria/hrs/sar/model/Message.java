/*
 * Models one message in an operation log: sender, receiver, text, action notes, times, an
 * attachment URL and a status of unfinished, finished or moved. Assigning or moving a message
 * builds a DOM document with changeOut and hands it to the controller. Incoming ChangeObjects then
 * come back through change() to update the given time or rewrite the text with a move note.
 * Content setters act only while the message is unfinished; the full constructor creates it
 * finished, and a move can mark it moved. Relation methods are passed on to an internal
 * SarBaseObjectImpl, and a controller must be set before any method that sends.
 */
package no.welraria.hrs.sar.model;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

import javax.infobus.InvalidDataException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import no.welraria.hrs.sar.tools.ChangeObject;
import no.welraria.hrs.sar.tools.Changeable;
import no.welraria.hrs.sar.tools.DocumentDescriptor;
import no.welraria.hrs.sar.tools.IDHelper;
import no.welraria.hrs.sar.tools.InfobusProducer;
import no.welraria.hrs.sar.tools.SarServerTool;
import no.welraria.hrs.sar.tools.gps.TrackImport;
import no.welraria.tools.FileUtils;
import no.welraria.tools.Log;
import no.welraria.tools.Pair;
import no.welraria.tools.Props;
import no.welraria.tools.UTCOffsetGen;
import no.welraria.tools.Version;
import no.welraria.tools.XmlTool;

import org.tordetor.saraccess.model.SarBaseObject;
import org.tordetor.saraccess.model.SarBaseObjectImpl;
import org.tordetor.saraccess.model.SarMessage;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public final class Message extends InfobusProducer implements Changeable, SarBaseObject, SarMessage {

	public static final String FLAG_DEFAULT = "";
	/**
	 * Set on the message by changeOut in the "KR" feature set when the target operation is not in
	 * the local organisation.
	 */
	public static final String FLAG_FOLLOW_UP = "Følg opp";
	public static final String FLAG_OK = "OK";
	public static final String FLAG_NB = "OBS";


	/**
	 * Receives every relation call below; getID() also comes from here, and equals compares it
	 * first.
	 */
	private SarBaseObjectImpl baseObject;
    /**
     * Messages registered with acActMsg; change() passes each move change on to them, and remove()
     * empties the list.
     */
    private List actMsgList = new ArrayList();
    private int message_type;
    private String from = "", to = "";
    private String messageText = "";
    /**
     * The text as it was before a move note was written; change() restores it when the message
     * arrives at a new owner.
     */
    private String origMsg = "";
    /**
     * Built by addAction as sections that each start with ACTION_DELIM; getActionList splits on
     * that marker.
     */
    private String actionText = "";
    private boolean isModified = false;
    private boolean read = false;
	private String subject = "";
	/**
	 * prevID and parentID are written to XML only when non-null and non-empty (see addAttribute).
	 */
	private String prevID = null;
	private String category = "";
	private String flag = "";

	/**
	 * Created on the first addDocument; null means no documents were added.
	 */
	private List<DocumentDescriptor> documents = null;

	/**
	 * Zero means "no number": getDisplayNumString returns "" and the HTML view leaves the cell
	 * empty.
	 */
	private int displayNum = 0;
	private String parentID = null;

    public void addDocument(DocumentDescriptor doc) {
		if (documents == null) {
			documents = new ArrayList<DocumentDescriptor>();
		}
		documents.add(doc);
	}
    /**
     * Returns a new list on each call, with the legacy report URL first when multUrl is non-empty,
     * then the added documents. Changing the returned list does not change the message.
     */
    public List<DocumentDescriptor> getDocuments() {
    	List<DocumentDescriptor> result = new ArrayList<DocumentDescriptor>();
		if (multUrl != null && multUrl.length() > 0) {
			DocumentDescriptor legacy = new DocumentDescriptor("Generert rapport", multUrl);
			result.add(legacy);
		}
    	if (documents != null) result.addAll(documents);
    	return result;
    }
    public void setFlag(String flag) {
    	this.flag = flag;
    }

    public void setCategory(String category) {
    	this.category = category;
    }

	public void setSubject(String subject) {
		this.subject = subject;
	}

	public boolean isRead() {
        return read;
    }
    public void setRead(boolean read) {
        this.read = read;
    }

    /**
     * Epoch milliseconds, with null meaning unset; the short constructor leaves all three null.
     */
    private Long registeredTime = null, startTime = null, givenTime = null;
    /**
     * May contain property macros; getExpandedMultUrl resolves them before the URL is used as a
     * file or link.
     */
    private String multUrl = "";
    private String idOfRelatedMessage = "";

    /**
     * Unfinished until the full constructor or change() sets finished; change() sets moved when
     * the message leaves its owner.
     */
    private int status = STATUS_UNFINISHED;
    /**
     * Written as both "id" and "origId" in generated XML; LAST_MOVE prefixes it with the target
     * id.
     */
    private String origId;
    /**
     * The operation or collection that holds the message; null or empty lets setOperation treat
     * any target as the current owner.
     */
    private String idOfOwnerObject = "";
    /**
     * When set and its type is not 1, a move away removes the message from this container instead
     * of marking it moved.
     */
    private Messages messageContainer = null;
    /**
     * Dereferenced without a null check by changeOut and by the pending-list and delete calls, so
     * it must be set before assigning, moving or updating time.
     */
    private ControllerInterface myController;
    public static final int STATUS_UNFINISHED = 0;
    public static final int STATUS_FINISHED = 1;
    public static final int STATUS_MOVED = 2;
    /**
     * Only ACTION_DELIM is used in this class, by addAction and getActionList.
     */
    public static final String ACTION_DELIM = "¤ TILTAK", NEWOPTYPE = "¤ NY HENDELSESTYPE", INTERNAL = "¤ INTERN",
    		REPORT = "¤ RAPPORT", REOPENED = "¤ GJENÅPNET", CLOSED = "¤ AVSLUTTET", MERGED = "¤ SLÅTT SAMMEN";
    /**
     * Selectors for changeOut's switch; a value outside these three builds nothing and sends
     * nothing.
     */
    public static final int LAST_ASSIGN = 0, LAST_MOVE = 2, LAST_UPDATETIME = 1;
    public static final int TYPE_HRS = 0, TYPE_INTERNAL = 1, TYPE_REPORT = 2, TYPE_ACTION = 3;

    /**
     * These formatters are static and shared by every instance; SimpleDateFormat keeps mutable
     * state, so formatting from several threads at once needs outside coordination.
     */
    private static final SimpleDateFormat timeFormatter = new SimpleDateFormat("HH:mm");
	/**
	 * Patterns come from properties once, at class load; later property changes do not affect
	 * them.
	 */
	private static final SimpleDateFormat dayformatter = new SimpleDateFormat(
			Props.getProperty("sara.messages.tooltip.dateformat", "E dd.MM HH:mm "));
    private static final SimpleDateFormat formatter = new SimpleDateFormat(Props.getProperty("sara.messages.dateformat",
			"dd.MM HH:mm"));
	public static final String CATEGORY_REPORT = "Rapport";
	private static final SimpleDateFormat shortFormatter = new SimpleDateFormat("HH:mm");

    /**
     * Field name written into time-update documents and matched case-insensitively in change() to
     * tell a time change from a move.
     */
    private static final String UPDATETIMEFIELD = "updateTime";

    /**
     * When "outlook", getDateTimeString appends the UTC offset to every formatted time.
     */
    private static final String GUI = Props.getProperty("sara.gui", "classic");

    /**
     * Creates an unfinished message whose origId and base identifiers all equal the item name; its
     * times stay null until set.
     */
    public Message(String aBusName, String aItemName, int aType) {
        super(aBusName, aItemName);
        origId = aItemName;
        status = STATUS_UNFINISHED;
        message_type = aType;
        baseObject = new SarBaseObjectImpl(aItemName, aItemName);
    }

    /**
     * Creates a finished message from stored fields, so the content setters no longer act. All
     * three Date arguments must be non-null because getTime() is called on each, and origMsg
     * starts equal to the text.
     */
    public Message(String aBusName, String aItemName, String aOrigId,
                   String aFrom, String aTo, Date aStartTime,
                   Date aregisteredTime, Date aGivenTime, String aMessageText,
                   String aActionText, String amultUrl, String aIdOfOwnerObject, int aType, String idOfARelatedMessage) {
        super(aBusName, aItemName);
        baseObject = new SarBaseObjectImpl(aOrigId, aItemName);
        origId = aOrigId;
        from = aFrom;
        to = aTo;
        messageText = aMessageText;
        origMsg = messageText;
        actionText = aActionText;
        registeredTime = new Long(aregisteredTime.getTime());
        startTime = new Long(aStartTime.getTime());
        givenTime = new Long(aGivenTime.getTime());
        multUrl = amultUrl;
        status = STATUS_FINISHED;
        idOfOwnerObject = aIdOfOwnerObject;
        message_type = aType;
        idOfRelatedMessage=idOfARelatedMessage;
    }

    public void setMessageContainer(Messages aMessCon) {
        messageContainer = aMessCon;
    }
    public boolean isModified() {
        return isModified;
    }
    /**
     * Ignores the argument and only notifies infobus listeners; changed() uses this to announce
     * edits.
     */
    public void setValue(Object aValue) throws InvalidDataException {
                notifyListeners();
    }

    /**
     * Also resets origMsg, so a later move note in change() starts from this text.
     */
    public void setMessage(String aMessageText) {
        if (status == STATUS_UNFINISHED) {
            messageText = aMessageText;
            origMsg = messageText;
        }
    }

    /**
     * Replaces the given time on every call while unfinished; a null calendar is ignored.
     */
    public void setDateTime(Calendar aDateTime) {
        if (status == STATUS_UNFINISHED && aDateTime != null) {
            givenTime = new Long(aDateTime.getTime().getTime());
        }
    }

    /**
     * Only sends an update document holding the old and new given time; givenTime itself changes
     * when change() applies the returned ChangeObject.
     */
    public void updateTime(Calendar aDateTime) {
        changeOut(LAST_UPDATETIME, aDateTime);
    }

    /**
     * Keeps the first start time: once set, later calls are ignored.
     */
    public void setStartTime(Calendar aDateTime) {
        if (aDateTime != null && status == STATUS_UNFINISHED && startTime == null) {
            startTime = new Long(aDateTime.getTime().getTime());
        }
    }

    /**
     * Stored upper-cased, e.g. "hrs nord" becomes "HRS NORD"; a null argument throws while the
     * message is unfinished.
     */
    public void setFrom(String aFrom) {
        if (status == STATUS_UNFINISHED) {
            from = aFrom.toUpperCase();
        }
    }

    public void setTo(String aTo) {
        if (status == STATUS_UNFINISHED) {
            to = aTo.toUpperCase();
        }
    }

    public void setMultMUrl(String aUrl) {
        if (status == STATUS_UNFINISHED) {
            multUrl = aUrl;
        }
    }

    /**
     * The attachment is copied to the target operation first, in every status. A finished message
     * already owned by the target, or with no owner, is only re-added to it. An unfinished one is
     * added and taken off the pending list. A finished one owned elsewhere, say A moving to B, is
     * added to B, and a move update goes to B with id "B."+origId and another goes to A under the
     * item name. A moved message sends nothing.
     */
    public void setOperation(String aOperationId) {
    	moveAttachment(aOperationId);
        if (status == STATUS_FINISHED && (aOperationId.equalsIgnoreCase(idOfOwnerObject) ||
                                          idOfOwnerObject == null || idOfOwnerObject.length() ==0)) {
            changeOut(LAST_ASSIGN,aOperationId);
        } else if (status == STATUS_UNFINISHED) {
            changeOut(LAST_ASSIGN,aOperationId);
            myController.getPending().removeMessage(this);
        } else if (status == STATUS_FINISHED) {
            changeOut(LAST_ASSIGN, aOperationId);
            changeOut(LAST_MOVE, new Pair(aOperationId, aOperationId));
            changeOut(LAST_MOVE, new Pair(idOfOwnerObject, aOperationId));
            // Container type 1 is excluded; for that type change() marks the message moved instead
            // of removing it.
            if (messageContainer != null && messageContainer.getType() != 1)
                myController.sendDeleteMessage(this, messageContainer.getItemName());
        }
    }

    /**
     * Follows the same three cases as setOperation but does not move the attachment.
     */
    public void setMessageCollection(String aMessageCollection) {
        if (status == STATUS_FINISHED &&
            (aMessageCollection.equalsIgnoreCase(idOfOwnerObject) || idOfOwnerObject == null ||
             idOfOwnerObject.length() == 0))
            changeOut(LAST_ASSIGN,aMessageCollection);
        else if (status == STATUS_UNFINISHED) {
            changeOut(LAST_ASSIGN,aMessageCollection);
            myController.getPending().removeMessage(this);
        } else if (status == STATUS_FINISHED) {
            Pair lPair1 = new Pair(aMessageCollection, aMessageCollection);
            Pair lPair2 = new Pair(idOfOwnerObject, aMessageCollection);
            changeOut(LAST_ASSIGN, aMessageCollection);
            changeOut(LAST_MOVE, lPair1);
            changeOut(LAST_MOVE, lPair2);
            if (messageContainer != null && messageContainer.getType() != 1)
                myController.sendDeleteMessage(this, messageContainer.getItemName());
        }

    }

    public void setIdOfOwnerObject(String aId) {
        idOfOwnerObject = aId;
    }

    public void setController(ControllerInterface aController) {
        myController = aController;
    }

    public String getFrom() {
        return from;
    }

    public String getTo() {
        return to;
    }

    /**
     * Returns a new Calendar on each call, or null while no given time is set.
     */
    public Calendar getDate() {
        if (givenTime == null ) return null;

        Calendar gTime = Calendar.getInstance();
        gTime.setTime(new Date(givenTime.longValue()));
        return gTime;
    }

    /**
     * Unlike getDate there is no null check, so givenTime must be set before calling this.
     */
    public String getTime() {
        Date gDate = new Date(givenTime.longValue());
        return timeFormatter.format(gDate);
    }

    /**
     * Returns "" when no given time is set; with the "outlook" GUI the UTC offset is appended
     * after a space.
     */
    public String getDateTimeString(SimpleDateFormat fmt) {
		if (givenTime != null) {
		        Calendar lCal = Calendar.getInstance();
		        lCal.setTime(new Date(givenTime.longValue()));
		        String dateString = fmt.format(lCal.getTime());
	            if (GUI.equalsIgnoreCase("outlook")) {
	            	dateString = dateString + " " + UTCOffsetGen.computeOffset(lCal);
	            }
		        return dateString;
		} else {
			return "";
		}
    }

	/** Returns the given time formatted with the tooltip date format,
	 * followed by the UTC offset.
	 * @return the formatted date and time
	 */
	public String getLongDateTimeString() {
	        // The offset is appended whatever sara.gui says, and with no null guard givenTime must
	        // be set.
	        Calendar lCal = Calendar.getInstance();
	        lCal.setTime(new Date(givenTime.longValue()));
	        String dateString = dayformatter.format(lCal.getTime());
        	dateString = dateString + " " + UTCOffsetGen.computeOffset(lCal);

	        return dateString;
	}


	public String getDateTimeString() {
		return getDateTimeString(formatter);
	}

	public String getTimeString() {
		return getDateTimeString(shortFormatter);
	}

	/**
	 * Turns '\n' into spaces and keeps at most 80 characters, so "a\nb" gives "a b" and a
	 * 100-character text gives its first 80; null gives "".
	 */
	public static String getLineOne(String str) {
		if (str == null) {
			return "";
		}
		str = str.replace('\n', ' ');
		int length = str.length();
		return str.substring(0, length > 80 ? 80 : length);
	}

	public String getLineOne() {
		return getLineOne(messageText);
	}

    public String getText() {
        return messageText;
    }

    public String getMultMUrl() {
        return multUrl;
    }

    public String getValueAsString() {
        return toString();
    }
    public Object getValueAsObject() {
        return this;
    }
    /**
     * Returns "message" for any property name.
     */
    public Object getProperty(String aName) {
        return "message";
    }

    public int getType() {
        return message_type;
    }

    public String getIdOfOwnerObject() {
        return idOfOwnerObject;
    }

    public int getStatus() {
        return status;
    }

    /**
     * Optional attributes are added only when non-empty. Children are appended in this order:
     * document elements, message_body, then action_text.
     */
    public Element getAsXmlElement(Document owner) {
        Element messEl = owner.createElement("message");
        messEl.setAttribute("id", origId);
        messEl.setAttribute("origId", origId);
        messEl.setAttribute("from", getFrom());
        messEl.setAttribute("to", getTo());
        // String concatenation writes the text "null" when a time is unset.
        messEl.setAttribute("given_time", "" + givenTime);
        messEl.setAttribute("start_time", "" + startTime);
        // Stamped with the time of serialization, not the stored registeredTime.
        messEl.setAttribute("registered_time", "" +
                            Calendar.getInstance().getTime().getTime());
		// Here the URL passes through XmlTool.filter; changeOut writes it unfiltered.
		messEl.setAttribute("multmUrl", XmlTool.filter(multUrl));
        messEl.setAttribute("type", "" + message_type);

        Element messBody = owner.createElement("message_body");
        messBody.appendChild(owner.createTextNode(messageText));
		addAttribute(messEl, getSubject(), "subject");
		addAttribute(messEl, getCategory(), "category");
		addAttribute(messEl, getFlag(), "flag");
		addAttribute(messEl, getPrevID(), "prevID");
		addAttribute(messEl, getParentID(), "parentID");
		addDocumentDescriptorElements(owner, messEl);
		messEl.appendChild(messBody);

        messEl.setAttribute("relMesId", idOfRelatedMessage);

        Element actionEl = owner.createElement("action_text");
        actionEl.appendChild(owner.createTextNode(actionText));
        messEl.appendChild(actionEl);
        return messEl;
    }

    public final Long getStartAsLong() {
        if (startTime != null) return startTime;
        return null;
    }

    public final Long getRegisteredAsLong() {
        return registeredTime;
    }
    public final Long getGivenAsLong() {
        return givenTime;
    }
    public final Date getStartAsDate() {
        if (startTime == null) return null;
        return new Date(startTime.longValue());
    }
    public final Date getRegisteredAsDate() {
        if (registeredTime == null) return null;
        return new Date(registeredTime.longValue());
    }
    public final Date getGivenAsDate() {
        if (givenTime == null) return null;
        return new Date(givenTime.longValue());
    }

    public String getOrigId() {
        return origId;
    }
    
    
    public String getActionText() {
    	return actionText;
    }

    public String getIdOfRelatedMessage() {
        return idOfRelatedMessage;
    }

    /**
     * For "¤ TILTAK:\na\n¤ TILTAK:\nb\n" the split gives an empty leading piece, ":\na\n" and
     * ":\nb\n". Empty pieces are dropped, so each kept action still begins with ":\n".
     */
    public List getActionList() {
        ArrayList lList = new ArrayList();
        
        String[] actions = actionText.split(ACTION_DELIM);
        for(int i=0; i<actions.length; i++) {
        	String action = actions[i];
        	if(action.length() > 0) {
        		lList.add(action);
        	}
        }
        
        // Keeps the whole text when splitting leaves only empty pieces, for example when the text
        // is just the delimiter.
        if(lList.size() == 0 && actionText.length()>0) {
        	lList.add(actionText);
        }
        return lList;
    }
    
    /**
     * Lays out a table of four rows and three columns: sender and subject, receiver and category,
     * date and flag, then the number, text and actions. Field values pass through XmlTool.filter,
     * and empty optional fields leave their cell blank.
     */
    public String getAsHtmlDoc() {
    	StringBuffer   stb = new StringBuffer("<HTML>\n<HEAD>\n" +
    	"<style type=\"text/css\">\n" +
    	   "body {\n" + 
    	   " margin-left: 10%;\n" +
    	   " margin-right: 10%;\n" +
		   " font-family: sans-serif\n" +
    	   " }" +
          "table {\n" +
          " margin-left: -4%\n" +
          " font-family: sans-serif;\n" +
          " background: black;\n" +
          " border-width: 2;\n" +
          "    border-color: black;\n" +
          " }\n" +
      "th { font-family: sans-serif; background: rgb(204, 204, 153) }\n" +
      "td { font-family: sans-serif; background: rgb(255, 255, 153) }\n" +
      "</style>\n" +
          "\n</HEAD>\n<BODY>\n");
    	stb.append("<h1>Melding</h1>\n");
    	stb.append("<TABLE width=\"100%\">\n");
    	
    	stb.append("<TR>");
    	stb.append("<TD>");stb.append( "</TD>");
    	stb.append("<TD>");stb.append( "Fra :" + XmlTool.filter(from )+ "\n");stb.append( "</TD>");
    	stb.append("<TD>");if(subject!=null && subject.length()>0) {stb .append("Emne :" + XmlTool.filter(subject )+ "\n"); } stb.append( "</TD>");
    	stb.append("</TR>\n");
    	stb.append("<TR>");
    	stb.append("<TD>");stb.append( "</TD>");
    	stb.append("<TD>");stb .append("Til :" + XmlTool.filter(to )+ "\n");     	stb.append( "</TD>");
    	stb.append("<TD>");if(category!=null && category.length()>0){ stb .append("Kategori :" +XmlTool.filter(category)+ "\n");}     	stb.append( "</TD>");
    	stb.append("</TR>\n");
    	stb.append("<TR>");
    	stb.append("<TD>");stb.append( "</TD>");
    	// DateFormat.format accepts a Number as epoch milliseconds, so the Long is formatted
    	// directly.
    	stb.append("<TD>");if (this.givenTime != null) stb .append("Dato :" + Message.formatter.format(this.givenTime)+ "\n");     	stb.append( "</TD>");
    	stb.append("<TD>");if(flag!=null && flag.length()>0){ stb .append("Flagg :" + XmlTool.filter(flag)+ "\n");}     	stb.append( "</TD>");
    	stb.append("</TR>\n");

    	stb.append("<TR>");
    	stb.append("<TD>");if(displayNum>0){stb .append(displayNum);}  stb.append( "</TD>");
    	stb.append("<TD>");
    	// we want linebreaks
    	StringTokenizer lTokenizer = new StringTokenizer(XmlTool.filter(this.messageText),"\n");
    	StringBuffer form = new StringBuffer();
    	while (lTokenizer.hasMoreTokens()) {
    		String lToken=lTokenizer.nextToken().trim();
    		if(lToken!=null){
    			form.append(lToken);
    	    	form.append("<br>");
    		}
    	}
    	stb .append(form.toString() );
    	
    	stb.append( "</TD>");
    	stb.append("<TD>");if(actionText!=null && actionText.length()>0){
    		// Line breaks in the action text become <br/> so they show in HTML.
    		String act=XmlTool.filter(actionText).replaceAll("\n", "\n<br/>\n");
    		stb .append("\n" +
    		act
    		+ "\n");
        }  stb.append( "</TD>");
    	stb.append("</TR>\n\n");
    	stb.append("</TABLE>\n");
    	// No link is written when the URL is null, empty or a single space.
    	if (multUrl != null && !multUrl.equals("") && !multUrl.equals(" ")) {
    		stb .append("<p>\n" +
    				"<a href=\"" + XmlTool.filter(getExpandedMultUrl()) + "\">" +
				XmlTool.filter(getExpandedMultUrl()) + "</a>\n");
    	}

    	stb.append("</BODY>\n</HTML>");
    	return stb.toString();
    }

    /**
     * Any exception from notifying listeners is logged and not rethrown.
     */
    public void changed() {
                try {
                    setValue(this);
                } catch (Exception e) {
                    Log.printStackTrace(e);
                }
    }

    public String toString() {
        return "Avsender :" + from + ", mottaker:" + to;
    }


    /**
     * A time change needs a given time already set, because the old value is formatted before it
     * is replaced; the note appended to the text records that old value. Any other change is a
     * move. If the old id equals the owner, the message leaves: it is removed from a container
     * whose type is not 1, and otherwise marked moved with its text replaced by a note. If not, it
     * arrives: it is marked finished and the note is appended to origMsg.
     */
    public void change(ChangeObject aObj) {
        if (aObj.getFieldName().equalsIgnoreCase(UPDATETIMEFIELD)) {


            String dateString = formatter.format(getGivenAsDate());
            givenTime = new Long(aObj.getNewDateLong());
            messageText += "\nOppgitt tid endret fra " + dateString;
            notifyListeners();
        } else {
            String from = IDHelper.formatOperationID(aObj.getOldString());
            String to = IDHelper.formatOperationID(aObj.getNewString());
            // Compares the raw old id, while the notes use the IDHelper-formatted ids.
            if (aObj.getOldString().compareTo(idOfOwnerObject) == 0) {
                if (messageContainer != null && messageContainer.getType() != 1 ) {

                    messageContainer.removeMessage(this);
                } else {
                    String dateString = formatter.format(new Date(aObj.getTime()));
                    status = STATUS_MOVED;
                    origMsg = messageText;
                    messageText = "\nMelding flyttet til " + to +  " " + dateString;
					// In the "KR" feature set the replaced text keeps the original content below
					// the note.
					if (Version.getFeatureSet().equalsIgnoreCase("KR")) {
					    messageText += "\nOpprinnelig innhold:\n" + origMsg;
					}
                    notifyListeners();
                }
            } else {
                String dateString = formatter.format(new Date(aObj.getTime()));
                status = STATUS_FINISHED;
                messageText = origMsg +
                    "\nMelding flyttet fra " + from +  " " + dateString;
                notifyListeners();
            }
            // Only move changes are forwarded to the registered messages; time changes are not.
            Iterator it = actMsgList.iterator();
            while (it.hasNext()) {
                ((Message) it.next()).change(aObj);
            }
        }
    }

    /**
     * Starting from "", addAction("Ring") leaves "¤ TILTAK:\nRing\n", which getActionList then
     * splits.
     */
    public void addAction(String aActionText) {
        actionText += ACTION_DELIM + ":\n";
        actionText += aActionText + "\n";
    }
    protected Object getInternalValue() {
                return this;
    }

    /**
     * Stops the infobus connection before dropping the registered messages.
     */
    protected void remove() {
        stop();
        actMsgList.clear();
        actMsgList = new ArrayList();
    }
    protected void newChId(String newId) {
        notifyAdd(newId,null);
    }

    public void startInfobusConnection() {
        start();
    }

    /**
     * For LAST_ASSIGN the object is the target id as a String, and an "add" document goes out with
     * code 65546. For LAST_UPDATETIME it is a Calendar or a Pair of Calendar and comment, and an
     * "update" goes to the owner with code 65547. For LAST_MOVE it is a Pair of recipient and new
     * owner, and an "update" goes to the recipient.
     */
    private void changeOut(int last_action, Object aObject) {
        Document doc = createDocument();

        switch (last_action) {
            case LAST_ASSIGN: {
                Element addEl = doc.createElement("add");
                addEl.setAttribute("datetime_data",
                                   "" + System.currentTimeMillis());
                Element toObj = doc.createElement("add_to_op");
                toObj.setAttribute("id", (String) aObject);

                Element messEl = doc.createElement("message");
                messEl.setAttribute("id", origId);
                messEl.setAttribute("origId", origId);
                messEl.setAttribute("from", getFrom());
                messEl.setAttribute("to", getTo());
                messEl.setAttribute("given_time", "" + givenTime);
                messEl.setAttribute("start_time", "" + startTime);
                messEl.setAttribute("registered_time", "" +
                                    Calendar.getInstance().getTime().getTime());
	            messEl.setAttribute("multmUrl", multUrl);

                messEl.setAttribute("relMesId", idOfRelatedMessage);
                messEl.setAttribute("type", "" + message_type);

				addAttribute(messEl, getSubject(), "subject");
				addAttribute(messEl, getCategory(), "category");
				// This changes the message's own flag before the flag attribute is written, so the
				// flag stays changed after sending.
				if (Version.getFeatureSet().equalsIgnoreCase("KR")) {
					if (!IDHelper.isOpInMyOrg((String)aObject)) {
						this.setFlag(Message.FLAG_FOLLOW_UP);
					}
				}
				addAttribute(messEl, getFlag(), "flag");
				addAttribute(messEl, getPrevID(), "prevID");
				addAttribute(messEl, getParentID(), "parentID");
				
				
				Element messBody = doc.createElement("message_body");
                messBody.appendChild(doc.createTextNode(messageText));
                messEl.appendChild(messBody);
				addDocumentDescriptorElements(doc, messEl);
                messEl.setAttribute("relMesId", idOfRelatedMessage);

                Element actionEl = doc.createElement("action_text");
                actionEl.appendChild(doc.createTextNode(actionText));
                messEl.appendChild(actionEl);
                toObj.appendChild(messEl);
                addEl.appendChild(toObj);
                doc.appendChild(addEl);
                // An operation id whose location IDHelper can't resolve (-1) is sent to the
                // controller's own location.
                int location = IDHelper.getLocationOfOperation((String)aObject);
                if (location == -1)
                    location = myController.getLocation();
                myController.send(65546, (String) aObject, "ALL", doc, location);
                break;
            }

            case LAST_UPDATETIME: {
                Element rt = doc.createElement("update");
                rt.setAttribute("datetime_data", "" +
                                Calendar.getInstance().getTime().getTime());

                Element lUpdateObject = doc.createElement("update_object");
                lUpdateObject.setAttribute("id", this.getItemName());
                lUpdateObject.setAttribute("origId", this.getOrigId());
                lUpdateObject.setAttribute("fieldType", "2");
                lUpdateObject.setAttribute("field", UPDATETIMEFIELD);
                lUpdateObject.setAttribute("changed_by", System.getProperty("user.name"));
                lUpdateObject.setAttribute("changed_on_location",
                                 Props.getProperty("sara.local.location"));
                Element eFrom = doc.createElement("datetime_data");
                // The old value is left out when no given time is set, and the new one when the
                // argument or its Calendar is null.
                if (getDate() != null)
                    eFrom.setAttribute("date_val",
                                       "" + this.getDate().getTime().getTime());


                Element eTo = doc.createElement("datetime_data");


                Calendar lVal;
                if (aObject instanceof Pair) {
                    lVal = (Calendar)((Pair)aObject).getFirst();
                    String comment = (String)((Pair)aObject).getSecond();
                    lUpdateObject.setAttribute("comment",comment);
                }
                else
                    lVal = (Calendar)aObject;

                if (aObject != null && lVal != null)
                    eTo.setAttribute("date_val",
                                     "" + lVal.getTime().getTime());


                lUpdateObject.appendChild(eFrom);
                lUpdateObject.appendChild(eTo);
                rt.appendChild(lUpdateObject);
                doc.appendChild(rt);
                int location = IDHelper.getLocationOfOperation(idOfOwnerObject);
                if (location == -1)
                    location = myController.getLocation();
                myController.send(65547, idOfOwnerObject, "ALL", doc, location);
                break;
            }
            case LAST_MOVE: {
                String sendTo = (String) ((Pair) aObject).getFirst();
                String assignedTo = (String) ((Pair) aObject).getSecond();

                Element rt = doc.createElement("update");
                rt.setAttribute("datetime_data", "" +
                                Calendar.getInstance().getTime().getTime());

                Element lUpdateObject = doc.createElement("update_object");
                // If the recipient differs from the current owner, the id becomes recipient.origId
                // (e.g. "B.17"); otherwise the item name is used.
                if (idOfOwnerObject.compareTo(sendTo) != 0)
                    lUpdateObject.setAttribute("id", sendTo + "." + origId);
                else
                    lUpdateObject.setAttribute("id", this.getItemName());
                lUpdateObject.setAttribute("origId", origId);
                lUpdateObject.setAttribute("fieldType", "5");
                lUpdateObject.setAttribute("field", "moved");
                lUpdateObject.setAttribute("changed_by", System.getProperty("user.name"));
                lUpdateObject.setAttribute("changed_on_location",
                                 Props.getProperty("sara.local.location"));
                Element eFrom = doc.createElement("string_data");
                // The old owner is read from idOfOwnerObject at send time, so setIdOfOwnerObject
                // must not be called before the move is sent.
                eFrom.setAttribute("string_val", idOfOwnerObject);

                Element eTo = doc.createElement("string_data");
                eTo.setAttribute("string_val", assignedTo);

                lUpdateObject.appendChild(eFrom);
                lUpdateObject.appendChild(eTo);
                rt.appendChild(lUpdateObject);
                doc.appendChild(rt);
                int location = IDHelper.getLocationOfOperation(sendTo);
                if (location == -1)
                    location = myController.getLocation();
                myController.send(65547, sendTo, "ALL", doc, location);
                break;
            }
        }
    }

	/**
	 * Writes only the added documents; the legacy URL from getDocuments goes out as the multmUrl
	 * attribute instead.
	 */
	private void addDocumentDescriptorElements(Document doc, Element messEl) {
		if (documents != null) {
			for (DocumentDescriptor docDesc : documents) {
				Element docElement = doc.createElement("document");
				docElement.setAttribute("name", docDesc.getName());
				docElement.setAttribute("value", docDesc.getUrl());
				messEl.appendChild(docElement);
			}
		}
	}

	public String getFlag() {
		return flag;
	}

	public String getCategory() {
		return category;
	}

	/**
	 * Skips null and empty values so optional attributes are left out of the XML entirely.
	 */
	public void addAttribute(Element messEl, String value, String name) {
		if (value != null && value.length() > 0) {
			messEl.setAttribute(name, "" + value);
		}
	}

	/**
	 * Copies the attached file into the target operation's report folder and converts the copy to
	 * GPX. It uploads .zip or .gzip files when sara.driftsim.url is not "nei" and the formatted
	 * operation id differs from the raw one. Only then is multUrl pointed at the report URL plus
	 * the file name. Any exception is logged as a warning, and multUrl stays unchanged.
	 */
	private void moveAttachment(String aOperationId) {
		if (multUrl != null && multUrl.length() > 0) {
			try {
				String fileName = OperationTool.createFileRef(getExpandedMultUrl());
				File f_from = new File(fileName);
				Operation lOp = myController.getOperation(aOperationId);
				String name = f_from.getName();
				String reportDir = OperationTool.getReportDir(lOp);
				// Without a report folder there is nowhere to copy to, so the attachment is left
				// where it is.
				if (reportDir == null) throw new IOException("Ingen rapportkatalog");
				File f_to = new File(reportDir, name);
				FileUtils.copyFile(f_from, f_to, true, true);
				TrackImport.convertToGPX(f_to);
				String driftSimUrl=Props.getProperty("sara.driftsim.url", "nei");
				if (!driftSimUrl.equalsIgnoreCase("nei") && (fileName.endsWith(".zip") || (fileName.endsWith(".gzip")) )
						&& !IDHelper.formatOperationID(aOperationId).equalsIgnoreCase(aOperationId)) {
					SarServerTool.uploadSimToServer(IDHelper.formatOperationID(aOperationId), f_to);
				}
                multUrl= OperationTool.getReportUrl(lOp)+name;
			} catch(Exception ioe ) {
					Log.warning("Greide ikke kopiere vedlegg");
			}
		}
	}
	public void acActMsg(Message aMsg) {
        actMsgList.add(aMsg);
    }

    /**
     * Returns a new empty DOM document, or null when no parser can be configured.
     */
    public static Document createDocument() {
        DocumentBuilderFactory factory;
        DocumentBuilder parser = null;
        try {
            factory = DocumentBuilderFactory.newInstance();
            parser = factory.newDocumentBuilder();
        } catch (ParserConfigurationException e) {
            Log.warning("Greide ikke lage dokumentbuilder for melding ");
        }
        if (parser != null) {
            // Create a new empty document
            return parser.newDocument();
        }
        return null;
    }

	/**
	 * For "Medium=VHF\nHello" this returns "VHF"; text without that prefix or without any newline
	 * gives "".
	 */
	public String getMedium() {
		String result = "";
		String text = getText();
		if (text.startsWith("Medium=")) {
			int endOfMediumValue = text.indexOf("\n");
			if (endOfMediumValue != -1) {
				result = text.substring("Medium=".length(), endOfMediumValue);
			}
		}
		return result;
	}
	public void setActionText(String text) {
		actionText = text;
	}

	public String getExpandedMultUrl() {
		return Props.expandMacros(multUrl);
	}

	public String getSubject() {
		return subject;
	}

	public String getPrevID() {
		return prevID;
	}

	public void setPrevID(String ID) {
		prevID = ID;
	}

	/**
	 * Right-justifies to four characters: 7 gives "   7", 12 gives "  12" and 1234 gives "1234".
	 * Values of five or more characters make the substring end negative and throw, so displayNum
	 * must fit in four characters.
	 */
	public String getDisplayNumString() {
		if (displayNum == 0) return "";


		String     pad = "   ";              // 3 spaces
		StringBuffer numberBuffer = new StringBuffer(
		            Integer.toString(displayNum));

		return numberBuffer.insert
			(0, pad.substring(0, pad.length() - numberBuffer.length()+1)).toString();  // Right justify
	}

	public int getDisplayNum() {
		return displayNum;
	}

	public void setDisplayNum(int displayNum) {
		this.displayNum = displayNum;
	}

	public String getParentID() {
		return parentID;
	}

	public void setParentID(String parentID) {
		this.parentID = parentID;
	}

	public String getBaseIdentitifer() {
        return baseObject.getBaseIdentitifer();
    }

	public String getID() {
        return baseObject.getID();
    }

	public void addRelation(String relContainerName, SarBaseObject aObject) {
        baseObject.addRelation(relContainerName, aObject);
    }

    public void removeRelation(String relContainerName, SarBaseObject aObject) {
        baseObject.removeRelation(relContainerName, aObject);
    }

    public void removeRelation(String relContainerName, String aObjectUid) {
        baseObject.removeRelation(relContainerName, aObjectUid);
    }

    public void addNamedRelation(String name, SarBaseObject aObject) {
        baseObject.addNamedRelation(name, aObject);
    }

    public SarBaseObject getNamedRelation(String relName) {
        return baseObject.getNamedRelation(relName);
    }

	public void removeNamedRelation(String name) {
        baseObject.removeNamedRelation(name);
    }

	public void changeRelations(ChangeObject co) {
        baseObject.changeRelations(co);
    }

    public void setNameReferencedBy(SarBaseObject sarBaseObject, String listName) {
        baseObject.setNameReferencedBy(sarBaseObject, listName);  
    }

	public void setNotNameReferencedBy(SarBaseObject sarBaseObject, String listName) {
        baseObject.setNotNameReferencedBy(sarBaseObject, listName);  
    }

    public void setReferencedBy(SarBaseObject sarBaseObject, String listName ) {
        baseObject.setReferencedBy(sarBaseObject, listName);
    }

    public void setNotReferencedBy(SarBaseObject sarBaseObject, String listName) {
        baseObject.setNotReferencedBy(sarBaseObject, listName);
    }

    public Hashtable<String, List<SarBaseObject>> getRelations()
    {
        return baseObject.getRelations();
    }

    public void removeAllRelationsTo() {
        baseObject.removeAllRelationsTo();
    }

    public Hashtable<String, SarBaseObject> getNamedRelations() {
        return baseObject.getNamedRelations();
    }
    
    public void clearAll() {
    	baseObject.clearAll();
    }

	/**
	 * Compares the base object's ID and almost every content field, including the registered
	 * messages and documents. prevID, parentID, idOfRelatedMessage, isModified, the controller and
	 * the container are ignored.
	 */
	@Override
	public boolean equals(Object o) {
		if (this == o) return true;
		if (o == null || getClass() != o.getClass()) return false;

		Message message = (Message) o;

		if (!getID().equals(message.getID())) return false;
		if (displayNum != message.displayNum) return false;
		if (message_type != message.message_type) return false;
		if (read != message.read) return false;
		if (status != message.status) return false;
		if (actMsgList != null ? !actMsgList.equals(message.actMsgList) : message.actMsgList != null) return false;
		if (actionText != null ? !actionText.equals(message.actionText) : message.actionText != null) return false;
		if (category != null ? !category.equals(message.category) : message.category != null) return false;
		if (documents != null ? !documents.equals(message.documents) : message.documents != null) return false;
		if (flag != null ? !flag.equals(message.flag) : message.flag != null) return false;
		if (from != null ? !from.equals(message.from) : message.from != null) return false;
		if (givenTime != null ? !givenTime.equals(message.givenTime) : message.givenTime != null) return false;
		if (idOfOwnerObject != null ? !idOfOwnerObject.equals(message.idOfOwnerObject) : message.idOfOwnerObject != null)
			return false;
		if (messageText != null ? !messageText.equals(message.messageText) : message.messageText != null) return false;
		if (multUrl != null ? !multUrl.equals(message.multUrl) : message.multUrl != null) return false;
		if (origId != null ? !origId.equals(message.origId) : message.origId != null) return false;
		if (origMsg != null ? !origMsg.equals(message.origMsg) : message.origMsg != null) return false;
		if (registeredTime != null ? !registeredTime.equals(message.registeredTime) : message.registeredTime != null)
			return false;
		if (startTime != null ? !startTime.equals(message.startTime) : message.startTime != null) return false;
		if (subject != null ? !subject.equals(message.subject) : message.subject != null) return false;
		if (to != null ? !to.equals(message.to) : message.to != null) return false;

		return true;
	}

	public void setModified(boolean modified) {
		isModified = modified;
	}

	/**
	 * Uses only fields that equals also compares, so equal messages share a hash. Most of these
	 * fields are mutable, so editing a message changes its hash while it sits in a hashed
	 * collection.
	 */
	@Override
	public int hashCode() {
		int result = message_type;
		result = 31 * result + (from != null ? from.hashCode() : 0);
		result = 31 * result + (to != null ? to.hashCode() : 0);
		result = 31 * result + (messageText != null ? messageText.hashCode() : 0);
		result = 31 * result + (origMsg != null ? origMsg.hashCode() : 0);
		result = 31 * result + (actionText != null ? actionText.hashCode() : 0);
		result = 31 * result + (read ? 1 : 0);
		result = 31 * result + (subject != null ? subject.hashCode() : 0);
		result = 31 * result + (category != null ? category.hashCode() : 0);
		result = 31 * result + (flag != null ? flag.hashCode() : 0);
		result = 31 * result + displayNum;
		result = 31 * result + (registeredTime != null ? registeredTime.hashCode() : 0);
		result = 31 * result + (startTime != null ? startTime.hashCode() : 0);
		result = 31 * result + (givenTime != null ? givenTime.hashCode() : 0);
		result = 31 * result + (multUrl != null ? multUrl.hashCode() : 0);
		result = 31 * result + status;
		result = 31 * result + (origId != null ? origId.hashCode() : 0);
		result = 31 * result + (idOfOwnerObject != null ? idOfOwnerObject.hashCode() : 0);
		return result;
	}
}
