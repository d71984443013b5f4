/*
 * Runs a local UI helper that serves a token client over the native socket library. It accepts one
 * connection at a time, reads packets into a shared buffer and answers each with a status code and
 * an optional payload. main loops over connections, and HandleClientRequest dispatches each packet
 * by its leading request number. stateSet limits which request may come next, so a client goes
 * BeginSession, then a Show request, then polls the matching Get or Finish request. Dialogs open
 * on separate threads; their exit states are the shared state the polling requests read, and
 * clearEnviroment resets them when a connection ends.
 */
package wdui;

import com.sun.jna.Library;
import com.sun.jna.Memory;
import com.sun.jna.Native;
import com.sun.jna.NativeLong;
import com.sun.jna.Pointer;

import java.util.EnumSet;
import java.util.Locale;

import watchdata.swing.i18n.tool.ResourceManager;

public class Wduijava {

	/**
	 * Packet buffers are this payload size plus the 8-byte header, 10248 bytes each; the request
	 * number sits at offset 0 and the first payload word at offset PACK_HEADER_SIZE.
	 */
	public static final int MAX_PACK_SIZE = 10240;
	public static final int PACK_HEADER_SIZE = 8;
	public static final int SIZE_OF_U32 = 4;
	public static final int SIZE_OF_U64 = 8;
	public static final int SIZE_OF_BOOL = 2;

	/**
	 * Status codes passed as retval to uiserver_sendresp; UI_WAITING tells a polling client to ask
	 * again later.
	 */
	public static final int UI_SUCCESS = 0;
	public static final int UI_CANCEL = 1;
	public static final int UI_COMM_FAILED = 2;
	public static final int UI_BAD_REQUEST = 3;
	public static final int UI_WAITING = 4;
	public static final int UI_TOKEN_NOT_PRESENT = 5;


	/**
	 * Values the client sends in the REQ_PIN_Finish payload word; the switch in that case maps
	 * each to a localized message.
	 */
	public static final int PIN_Success = 0;
	public static final int PIN_Failed = 1;
	public static final int PIN_Locked = 2;
	public static final int PIN_Cancel = 3;
	public static final int PIN_Timeout = 4;
	public static final int PIN_EqInitPin = 5;

	public static final int ERR_OK = 0;

	/**
	 * Waiting-dialog kinds read from the REQ_Waiting_Show payload; kinds without a case there
	 * reach its default branch and show a generic text.
	 */
	public static final int WaitingDlg_GenKeyPair_Process    = 0;
	public static final int WaitingDlg_TransPlainText_Process= 1;
	public static final int WaitingDlg_VerifyPIN_Confirm       = 2;
	public static final int WaitingDlg_ChangePIN_Confirm       = 3;
	public static final int WaitingDlg_UnlcokPIN_Confirm       = 4;
	public static final int WaitingDlg_GetSignResult_Confirm = 5;
	public static final int WaitingDlg_InitKey_Confirm = 6;
	public static final int WaitingDlg_GenKeyPair_Confirm  = 7;
	public static final int WaitingDlg_VerifySOPIN_Confirm          = 8;
	public static final int WaitingDlg_ChangeSOPIN_Confirm          = 9;
	public static final int WaitingDlg_SetUserPIN_Confirm              = 10;

	public static final int ListDlg_Cert = 0;
	public static final int ListDlg_SN = 1;

	/**
	 * Wire request numbers are the ordinals of this enum, so REQ_START is 0 and REQ_PIN_SHOW is 3;
	 * inserting or reordering constants changes the protocol.
	 */
	public enum reqType {
		REQ_START,

		REQ_BeginSession,
		REQ_EndSession,

		REQ_PIN_SHOW,
		REQ_PIN_GETPIN,
		REQ_PIN_Retry,		//the data field is the remaining retry count
		REQ_PIN_Finish,		//the data field is one of the PIN_* result codes

		REQ_Waiting_Show,
		REQ_Waiting_GetCmd,
		REQ_Waiting_Finish,

		REQ_List_Show,
		REQ_List_GetSel,	//returns the selected index

		REQ_Config_Show,
		REQ_Config_GetConf,

		REQ_MessageBox,

		REQ_Background_Show,

		REQ_UI_Number
	}

	/**
	 * The REQ_MessageBox payload word indexes these by ordinal.
	 */
	public enum messageType
	{
		MESSAGE_TYPE_START,
		MESSAGE_TYPE_PLAIN,
		MESSAGE_TYPE_INFORMATION,
		MESSAGE_TYPE_WARNING,
		MESSAGE_TYPE_ERROR,
		MESSAGE_TYPE_Number
	};

	public interface UIServerCLibrary extends Library {

	    public static final String strOS = System.getProperty("os.name");
	    /**
	     * An os.name containing Linux selects the .so path, and any other system gets the .dylib
	     * path; the library is loaded when this interface is initialized through serverLib.
	     */
	    public static final String libPath = (strOS.contains("Linux") ? "/usr/lib/WatchData/ProxKey/lib/libsrvsocket.so" : "/usr/local/lib/wdBocUsbKeyTool/libsrvsocket.dylib");
	    public static final UIServerCLibrary INSTANCE = Native.loadLibrary(libPath, UIServerCLibrary.class);

	    boolean uiserver_accept();

	    /**
	     * Fills the given buffer with the next packet; false ends the inner loop in main and with
	     * it the connection.
	     */
	    boolean uiserver_recvpack(Pointer pack);

	    boolean uiserver_sendresp(int retval, Pointer buffer, int length);

	    void uiserver_close();

	    boolean WDSCardEstablishContextForUI();

	    boolean WDSCardReleaseContextForUI();

	    boolean WDIsDevExistForUI(Pointer szDevname);
	}

	/**
	 * All state below is static and shared by the request loop and the dialog threads it starts.
	 */
	static UIServerCLibrary serverLib = UIServerCLibrary.INSTANCE;
	/**
	 * Pointer-sized slot zeroed at the start of each connection and in clearEnviroment, with
	 * setInt or setLong chosen to match NativeLong.SIZE.
	 */
	static Pointer phToken = new Memory(NativeLong.SIZE);
	static String g_szDevname;

	/**
	 * Requests accepted next; every handler except EndSession rejects a request not in it, and on
	 * success replaces it with the requests valid after that step.
	 */
	static EnumSet<reqType> stateSet = EnumSet.noneOf(reqType.class);

	/**
	 * Reused for every packet, so handlers copy the fields they need into locals before starting
	 * threads that use them.
	 */
	static Pointer recv = new Memory(MAX_PACK_SIZE + PACK_HEADER_SIZE);
	static Pointer send = new Memory(MAX_PACK_SIZE + PACK_HEADER_SIZE);

	/**
	 * Created by REQ_PIN_SHOW and kept across sessions; null until the first PIN dialog.
	 */
	static Dlg_inputPIN dlgPin = null;
	static Dlg_picture dPic = new Dlg_picture();
	static Dlg_list dList = new Dlg_list(ListDlg_Cert);
	static Dlg_message dMsg = new Dlg_message();
	/**
	 * Set by REQ_Waiting_Show and joined by REQ_Waiting_Finish.
	 */
	static Thread waitingThread = null;

	public static void main(String args[])
	{
		boolean bRet = false;

		try
		{
	        //切换英文
			ResourceManager.getInstance().changeLang(new Locale("en", "US"));

			// Each pass serves one client connection, from accept until the packet stream fails or
			// the token disappears.
			while (true)
			{
				// Initial global variable
				if (SIZE_OF_U32 == NativeLong.SIZE)
				{
					phToken.setInt(0, 0);
				}
				else
				{
					phToken.setLong(0, 0);
				}

				serverLib.WDSCardEstablishContextForUI();
				g_szDevname = "";
				// Scratch buffer for the device name passed to WDIsDevExistForUI, allocated per
				// connection.
				Pointer pDevname = new Memory(1024);

				stateSet.clear();
				stateSet.add(reqType.REQ_BeginSession);

				// listen and accept connction
				bRet = serverLib.uiserver_accept();
				// On a failed accept the context is released so the next pass can establish it
				// again, and the one-second sleep keeps the retry from spinning.
				if (!bRet)
				{
					serverLib.WDSCardReleaseContextForUI();
					Thread.sleep(1000);
					continue;
				}

				// The result of HandleClientRequest does not end this loop; only a failed receive
				// or a missing token does.
				while (true) {
					bRet = serverLib.uiserver_recvpack(recv);
					if (!bRet)
					{
						break;
					}

					// g_szDevname stays empty until REQ_BeginSession stores one, so token presence
					// is checked only on packets after it.
					if (!g_szDevname.isEmpty())
					{
						pDevname.setString(0, g_szDevname);
						if (!serverLib.WDIsDevExistForUI(pDevname))
						{
							serverLib.uiserver_sendresp(UI_TOKEN_NOT_PRESENT, null, 0);
							break; // token is gone: report it and drop the connection
						}
					}

					// handle request from client
					bRet = HandleClientRequest();
				}

				// Dialogs and state are reset before closing so the next client starts from
				// REQ_BeginSession with no dialog left open.
				clearEnviroment();

				//free resource
				serverLib.uiserver_close();
				serverLib.WDSCardReleaseContextForUI();
			}

		}
         catch(Exception ex)
		{
             ex.printStackTrace();
        }

	}

	/**
	 * Runs on its own thread from REQ_PIN_SHOW: clears PIN text left from a previous use, sets the
	 * waiting exit state that REQ_PIN_GETPIN polls, then shows the dialog centered on screen.
	 */
	private static void showInputPin()
	{
		if(dlgPin.PasswordField != null)
		{
			dlgPin.PasswordField.setText("");
		}
		if(dlgPin.PasswordFieldNew != null)
		{
			dlgPin.PasswordFieldNew.setText("");
		}
		if(dlgPin.PasswordFieldConfirm != null)
		{
			dlgPin.PasswordFieldConfirm.setText("");
		}

		dlgPin.setExitStateToWaiting();
		dlgPin.setAlwaysOnTop(true);
		dlgPin.setLocationRelativeTo(null);

		dlgPin.setVisible(true);
	}

	/**
	 * Called from the REQ_List_Show thread after the content is set up; the waiting exit state is
	 * what makes REQ_List_GetSel answer UI_WAITING.
	 */
	public static void showList()
	{
		dList.setExitStateToWaiting();
		dList.setAlwaysOnTop(true);
		dList.setVisible(true);
	}

	/**
	 * Called when a connection ends. Dialogs go back to their start exit state because
	 * REQ_PIN_Retry and REQ_MessageBox open a new message only when dMsg is in that state, so dMsg
	 * is reset even when it was not visible.
	 */
	public static void clearEnviroment()
	{
		stateSet.clear();
		if(dList != null && dList.isShowing())
		{
			dList.setExitStateToStart();
			dList.setVisible(false);
		}
		if(dlgPin != null && dlgPin.isShowing())
		{
			dlgPin.setExitStateToStart();
			dlgPin.setVisible(false);
		}
		if(dPic != null && dPic.isShowing())
		{
			dPic.disVisible();
		}
		if(dMsg != null && dMsg.isValid())
		{
			dMsg.cancel();
		}
		dMsg.setExitStateToStart();
		if(SIZE_OF_U32 == NativeLong.SIZE)
		{
			phToken.setInt(0, 0);
		}
		else
		{
			phToken.setLong(0, 0);
		}

	}

	//handle request from client
	private static boolean HandleClientRequest()
	{
		// The request number is the first 32-bit word and must be a reqType ordinal; e.g. 3
		// selects REQ_PIN_SHOW, 17 or a negative value is rejected here, and numbers without a
		// case below, such as REQ_START, get UI_BAD_REQUEST from the default branch.
		int type = recv.getInt(0);
		reqType[] reqTypes = reqType.values();
		if (type < 0 || type >= reqTypes.length)
		{
			serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
			return false;
		}
		reqType reqval = reqTypes[type];
		switch(reqval)
		{
		case REQ_BeginSession:
			{
				// The device name string at offset 10 is stored before the state check; from the
				// next packet on, main checks that this device still exists.
				g_szDevname = recv.getString(10);

				if(!stateSet.contains(reqval))
				{
					serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
					return false;
				}

				serverLib.uiserver_sendresp(UI_SUCCESS,null,0);

				// After a session begins, any of the Show requests or a message box may follow.
				stateSet.clear();
				stateSet.add(reqType.REQ_PIN_SHOW);
				stateSet.add(reqType.REQ_Waiting_Show);
				stateSet.add(reqType.REQ_List_Show);
				stateSet.add(reqType.REQ_Config_Show);
				stateSet.add(reqType.REQ_MessageBox);
				break;
			}

			case REQ_EndSession:
			{
				// Accepted in any state; it returns the machine to expecting REQ_BeginSession
				// without closing the connection.
				serverLib.uiserver_sendresp(UI_SUCCESS,null,0);

				stateSet.clear();
				stateSet.add(reqType.REQ_BeginSession);
				break;
			}

			case REQ_PIN_SHOW:
			{
				if (!stateSet.contains(reqval))
				{
					serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
					return false;
				}

				// The PIN dialog kind is the payload word at offset 8 and must be a TypeOfPinDlg
				// ordinal, 0 to 5.
				int dType = recv.getInt(PACK_HEADER_SIZE);
				TypeOfPinDlg[] pinDlgTypes = TypeOfPinDlg.values();
				if (dType < 0 || dType >= pinDlgTypes.length)
				{
					serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
					return false;
				}
				TypeOfPinDlg eType = pinDlgTypes[dType];

				dlgPin = new Dlg_inputPIN(null, "", true, eType);
				// Set here before the thread runs, so a REQ_PIN_GETPIN arriving before the dialog
				// appears is answered UI_WAITING.
				dlgPin.setExitStateToWaiting();

		         // The dialog is shown on a separate thread so this handler can reply at once and
		         // keep serving polls.
		         new Thread(new Runnable() {
		               public void run() {
		            	   showInputPin();
		          }
		        }).start();

				serverLib.uiserver_sendresp(UI_SUCCESS, null, 0);

				stateSet.clear();
				stateSet.add(reqType.REQ_PIN_GETPIN);
				stateSet.add(reqType.REQ_Waiting_Show);

				break;
			}
			case REQ_PIN_GETPIN:
			{
				if (!stateSet.contains(reqval))
				{
					serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
					return false;
				}

				// Waiting means no input yet; a delivered or cancelled result resets the dialog to
				// its start state so it is reported once.
				if(dlgPin.ExitStateisWaiting())
				{
					serverLib.uiserver_sendresp(UI_WAITING, null, 0);
				}
				else if(dlgPin.ExitStateisOK())
				{
					if (dlgPin.strPIN.isEmpty())
					{
						serverLib.uiserver_sendresp(UI_WAITING, null, 0);
					}
					else
					{
						//copy PIN and send to app
						send.setString(0, dlgPin.strPIN);
						// The payload is the PIN string written at the start of send, and the
						// length passed is its character count.
						serverLib.uiserver_sendresp(UI_SUCCESS, send, dlgPin.strPIN.length());
					}

					dlgPin.setExitStateToStart();
				}
				else if(dlgPin.ExitStateisCancel())
				{
					serverLib.uiserver_sendresp(UI_CANCEL, null, 0);
					dlgPin.setExitStateToStart();
				}
				else
				{
					// Any other exit state is answered as a cancel and leaves the allowed set
					// unchanged.
					dlgPin.setExitStateToStart();
					serverLib.uiserver_sendresp(UI_CANCEL, null, 0);
					return false;
				}

				// From here the client may poll again, report a wrong PIN with REQ_PIN_Retry,
				// report the result with REQ_PIN_Finish, or open a waiting dialog.
				stateSet.clear();
				stateSet.add(reqType.REQ_PIN_GETPIN);
				stateSet.add(reqType.REQ_PIN_Retry);
				stateSet.add(reqType.REQ_PIN_Finish);
				stateSet.add(reqType.REQ_Waiting_Show);

				break;
			}
			case REQ_PIN_Retry:
			{
				// dlgPin can still be null when this follows REQ_Waiting_Finish in a session that
				// never sent REQ_PIN_SHOW.
				if (!stateSet.contains(reqval) || null == dlgPin)
				{
					serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
					return false;
				}

				// While dMsg is in its start state the retry message is opened and UI_WAITING
				// returned, leaving the allowed set as it was; later calls poll that message until
				// OK or cancel.
				if(dMsg.exitStateisStart())
				{
					ResourceManager rm = ResourceManager.getInstance();

					// The payload word is the remaining retry count; it replaces the placeholder,
					// a resource string used as a regular expression, so 3 puts the count 3 into
					// the message.
					int remain = recv.getInt(PACK_HEADER_SIZE);

					String title = rm.getString("info.remain.title");
					String info_remain = rm.getString("info.remain");

					String str_remain = Integer.toString(remain);

					String remainTimes = info_remain.replaceAll(rm.getString("info.remain_time"), str_remain);

					dMsg.setMessageContext(title, remainTimes);
					dlgPin.showMessageDialog(reqval, dMsg);

					serverLib.uiserver_sendresp(UI_WAITING, null, 0);
				}
				else
				{
					// Until the message is closed only REQ_PIN_Retry is accepted, so the client
					// must keep polling it.
					if(!dMsg.exitStateisOK() && !dMsg.exitStateisCancel())
					{
						serverLib.uiserver_sendresp(UI_WAITING, null, 0);

						stateSet.clear();
						stateSet.add(reqType.REQ_PIN_Retry);
						break;
					}

					dMsg.setExitStateToStart();
					serverLib.uiserver_sendresp(UI_SUCCESS, null, 0);
					// Putting the PIN dialog back to waiting makes the next REQ_PIN_GETPIN answer
					// UI_WAITING until the dialog reports a new exit state.
					dlgPin.setExitStateToWaiting();

					stateSet.clear();

					stateSet.add(reqType.REQ_PIN_GETPIN);

					dMsg.setExitStateToStart();
				}

				break;
			}
			case REQ_PIN_Finish:
			{
				if (!stateSet.contains(reqval))
				{
					serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
					return false;
				}

				// Read here because the thread below may run after the next packet has overwritten
				// recv.
				int pinResult = recv.getInt(PACK_HEADER_SIZE);
				new Thread(new Runnable()
				{
					public void run()
					{
						ResourceManager rm = ResourceManager.getInstance();

						if(null == dlgPin)
						{
							return;
						}

						dlgPin.dismiss();
						TypeOfPinDlg pinDlgType = dlgPin.getPinDlgType();

						// A title is chosen only for the Verify, Change and Init kinds; other
						// kinds keep an empty title.
						String title = "";

						if(pinDlgType == TypeOfPinDlg.PinDlg_Verify)
						{
					    	title = rm.getString("title.PINLoginUser");
						}
						if(pinDlgType == TypeOfPinDlg.PinDlg_Change)
						{
					    	title = rm.getString("title.PINChangeUser");
						}
						if(pinDlgType == TypeOfPinDlg.PinDlg_Init)
						{
					    	title = rm.getString("title.PINSetUser");
						}

						String showInfo = title;
						String msg = "";

						switch(pinResult)
						{
						case PIN_Success:
							if(pinDlgType == TypeOfPinDlg.PinDlg_Verify)
							{
								msg = rm.getString("statu.Verify.success");
							}
							if(pinDlgType == TypeOfPinDlg.PinDlg_Change)
							{
								msg = rm.getString("statu.Change.success");
							}
							if(pinDlgType == TypeOfPinDlg.PinDlg_Init)
							{
								msg = rm.getString("statu.Init.success");
							}

							// An empty msg, as for untitled kinds, empties showInfo so nothing is
							// shown; otherwise title and msg are joined, e.g. a Change dialog with
							// PIN_Failed shows the change title followed by the change-failed
							// text.
							showInfo = (msg.isEmpty()) ? msg : showInfo.concat(msg);

							break;
						case PIN_Failed:
							if(pinDlgType == TypeOfPinDlg.PinDlg_Verify)
							{
								msg = rm.getString("statu.Verify.failed");
							}
							if(pinDlgType == TypeOfPinDlg.PinDlg_Change)
							{
								msg = rm.getString("statu.Change.failed");
							}
							if(pinDlgType == TypeOfPinDlg.PinDlg_Init)
							{
								msg = rm.getString("statu.Init.failed");
							}

							showInfo = (msg.isEmpty()) ? msg : showInfo.concat(msg);

							break;
						// Locked shows the locked text alone, in place of the title, for the three
						// titled kinds.
						case PIN_Locked:
							if(pinDlgType == TypeOfPinDlg.PinDlg_Verify || pinDlgType == TypeOfPinDlg.PinDlg_Change || pinDlgType == TypeOfPinDlg.PinDlg_Init)
							{
							     showInfo = rm.getString("statu.locked");
							}
							break;
						case PIN_Cancel:
							if(pinDlgType == TypeOfPinDlg.PinDlg_Verify)
							{
								msg = rm.getString("statu.Verify.cancel");
							}
							if(pinDlgType == TypeOfPinDlg.PinDlg_Change)
							{
								msg = rm.getString("statu.Change.cancel");
							}
							if(pinDlgType == TypeOfPinDlg.PinDlg_Init)
							{
								msg = rm.getString("statu.Init.cancel");
							}

							showInfo = (msg.isEmpty()) ? msg : showInfo.concat(msg);

							break;
						// Timeout adds its text only for Change and Init; for Verify showInfo
						// stays the bare title, and that is what is shown.
						case PIN_Timeout:
							if(pinDlgType == TypeOfPinDlg.PinDlg_Change || pinDlgType == TypeOfPinDlg.PinDlg_Init)
							{
								showInfo = showInfo.concat(rm.getString("statu.timeout"));
							}
							break;
						case PIN_EqInitPin:
							if(pinDlgType == TypeOfPinDlg.PinDlg_Change || pinDlgType == TypeOfPinDlg.PinDlg_Init)
							{
								showInfo = rm.getString("statu.eqinit");
							}
							break;
						default:
							showInfo = rm.getString("statu.unkonw");
							break;
						}

						// The exit state is reset after show so the next message box or retry
						// starts with a fresh dialog.
						if(!showInfo.isEmpty())
						{
							dMsg.setMessageContext(title, showInfo);
							dMsg.show();
							dMsg.setExitStateToStart();
						}
					}

				}).start();

				// The client is answered without waiting for the message thread, and only
				// REQ_EndSession is accepted afterwards.
				serverLib.uiserver_sendresp(UI_SUCCESS, null, 0);

				stateSet.clear();
				stateSet.add(reqType.REQ_EndSession);
				break;
			}

		case REQ_Waiting_Show:
			{
			    if (!stateSet.contains(reqval))
			    {
			        serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
			        return false;
			    }

			    // The payload word is the dialog kind, and the UTF-8 string from offset 12 carries
			    // the picture path and time limits.
			    int wType = recv.getInt(PACK_HEADER_SIZE);
			    String wMessage = recv.getString(12, "utf-8");
			    waitingThread = new Thread(new Runnable()
				{
					public void run()
					{
						 String message = wMessage;
						 String pPath = "";
						 // 180 is used for both limits when no message string is sent.
						 int defaultlimittime = 180;
						 int limittime = defaultlimittime;

						 // Expected as 0=path|1=default|2=limit plus one trailing character, which
						 // is cut first; e.g. 0=/p.png|1=60|2=30 plus one character gives path
						 // /p.png, default 60, limit 30. Fewer than three fields or a non-number
						 // throws in this thread, and no dialog is shown.
						 if(message != null && !message.isEmpty())
						 {
							 message = message.substring(0, message.length() - 1); //remove the last character
							 String[] messages = message.split("\\|");
							 pPath  = messages[0];
							 pPath = pPath.contains("0=") ? pPath.replace("0=", "") : pPath;
			                 String dlimit = messages[1];
			                 dlimit = dlimit.contains("1=") ? dlimit.replace("1=", "") : dlimit;
			                 defaultlimittime = Integer.valueOf(dlimit);

			                 String limit = messages[2];
			                 limit = limit.contains("2=") ? limit.replace("2=", "") : limit;
			                 limittime = Integer.valueOf(limit);
						 }


						 String title = "";
						 String wInfo = "";
						 int type = -1;
						//Resource
				    	ResourceManager rm = ResourceManager.getInstance();


						// A new dialog replaces dPic on every request, and REQ_Waiting_Finish and
						// clearEnviroment then act on it.
						dPic = new Dlg_picture();
						dPic.setLimittime(defaultlimittime);

						// The type passed to show_picture is 2 for the process kinds, 3 for the
						// confirm kinds, 4 for the sign-result confirmation and -1 for kinds
						// without a case.
						switch(wType)
						{
						case WaitingDlg_GenKeyPair_Process:
							title = rm.getString("waiting.generatekeypairtitle");
							wInfo = rm.getString("waiting.generatekeypairinfo");

							type = 2;
							break;

						case WaitingDlg_TransPlainText_Process:
							title = rm.getString("waiting.transmitsignaturedatatitle");
					        wInfo = rm.getString("waiting.transmitsignaturedatainfo");

					        type = 2;
							break;

						case WaitingDlg_VerifyPIN_Confirm:
							title = rm.getString("waiting.pinconfirmtitle");
					        wInfo = rm.getString("label.pressok");

					        type = 3;
							break;

						case WaitingDlg_ChangePIN_Confirm:
							title = rm.getString("waiting.pinchangetitle");
					        wInfo = rm.getString("label.pressok");

					        type = 3;
							break;

						case WaitingDlg_InitKey_Confirm:
							title = rm.getString("waiting.tradeconfirmtitle");
					        wInfo = rm.getString("label.pressok");
					        type = 3;

							break;

						case WaitingDlg_GetSignResult_Confirm:
							// Only this kind uses the third field as its limit; the others keep
							// the second.
							dPic.setLimittime(limittime);

							title = rm.getString("waiting.tradeconfirmtitle");
					        wInfo = rm.getString("label.pressok");

					        dPic.setPromoteMessage(rm.getString("waiting.tradeconfirminfo"));
					        dPic.setConfirmMessage(rm.getString("waiting.tradeokorcancel"));
					        dPic.setTimeoutMessage(rm.getString("waiting.tradetimepromotion"));

					        type = 4;

							break;

						case WaitingDlg_SetUserPIN_Confirm:
							title = rm.getString("waiting.setpintitle");
					        wInfo = rm.getString("label.pressok");

					        type = 3;

							break;

						default:
							wInfo = "unknow request";
							break;
						}

						dPic.setAlwaysOnTop(true);

						dPic.show_picture(pPath, type, title, wInfo);
					}
				});
			    waitingThread.start();

			    serverLib.uiserver_sendresp(UI_SUCCESS, null, 0);

			    stateSet.clear();
			    stateSet.add(reqType.REQ_Waiting_GetCmd);
			    stateSet.add(reqType.REQ_Waiting_Finish);
			    break;
			}

		case REQ_Waiting_Finish:
			{
			    // Allowed only right after REQ_Waiting_Show, so waitingThread is set by then.
			    if (!stateSet.contains(reqval))
			    {
			        serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
			        return false;
			    }

			    // join returns when run has finished, so the dPic assignment made on that thread
			    // is seen here; an interrupt skips the wait and the dialog is still hidden.
			    try
			    {
			        waitingThread.join(); // the dialog of Waiting_Show is shown by now
			    }
			    catch (InterruptedException e)
			    {
			    }
			    if(dPic.isShowing())
			    {
			    	dPic.disVisible();
			    }
			    serverLib.uiserver_sendresp(UI_SUCCESS, null, 0);

			    // After the wait the client may report a retry or the final PIN result, or end the
			    // session.
			    stateSet.clear();
			    stateSet.add(reqType.REQ_PIN_Retry);
			    stateSet.add(reqType.REQ_PIN_Finish);
			    stateSet.add(reqType.REQ_EndSession);
			    break;
			}

		case REQ_List_Show:
		{
		    if (!stateSet.contains(reqval))
		    {
		        serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
		        return false;
		    }

		    // Set before the thread starts so REQ_List_GetSel answers UI_WAITING until the list is
		    // closed.
		    dList.setExitStateToWaiting();
		    // The list kind is the payload word, and the string from offset 12 goes to
		    // setupContent; a kind other than ListDlg_Cert opens no dialog.
		    int lType = recv.getInt(PACK_HEADER_SIZE);
		    String content = recv.getString(12);
		    new Thread(new Runnable()
			{
				public void run()
				{
					switch(lType)
					{
					case ListDlg_Cert:
					{
						ResourceManager rm = ResourceManager.getInstance();

					    dList.setMsgInfo(rm.getString("list.messageinfo"));
					    dList.setMsgSel(rm.getString("list.messagesel"));
					    dList.setBoxName(rm.getString("list.boxname"));

					    dList.setupContent(content);
					    dList.setAlwaysOnTop(true);
					    showList();
						break;
					}
					default:
						break;
					}
				}
			}).start();

		    serverLib.uiserver_sendresp(UI_SUCCESS, null, 0);
		    stateSet.clear();
		    stateSet.add(reqType.REQ_List_GetSel);

		    break;
		}
		case REQ_List_GetSel:
		{
		    if (!stateSet.contains(reqval))
		    {
		        serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
		        return false;
		    }

		    if (dList.exitStateisWaiting())
		    {
		        serverLib.uiserver_sendresp(UI_WAITING, null, 0);
		    }
		    else if (dList.exitStateisOK())
		    {
		    	//send data
		         send.setInt(0, dList.getSelectIndex());
		         // The selected index goes out as one 32-bit word at the start of send.
		         serverLib.uiserver_sendresp(UI_SUCCESS, send, SIZE_OF_U32);
		    }
		    else
		    {
		         serverLib.uiserver_sendresp(UI_CANCEL, null, 0);
		    }

		    // GetSel stays allowed, so the client can poll again or end the session.
		    stateSet.clear();
		    stateSet.add(reqType.REQ_List_GetSel);
		    stateSet.add(reqType.REQ_EndSession);
		    break;
		}

		case REQ_MessageBox:
			{
				if(!stateSet.contains(reqval))
				{
			        serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
			        return false;
			    }

				// Like REQ_PIN_Retry this is phased on dMsg: the start state opens a box and
				// answers UI_WAITING; later calls answer UI_SUCCESS once it is closed and
				// UI_WAITING until then.
				if(dMsg.exitStateisStart())
				{
				    int mType = recv.getInt(PACK_HEADER_SIZE);
				    String title = recv.getString(12);
				    // The message follows the title's NUL: a 2-byte title at offset 12 puts the
				    // message at 12 + 2 + 1 = 15, the byte count coming from Native.toByteArray
				    // minus its terminator.
				    int strLen = Native.toByteArray(title).length - 1; // in bytes, without the NUL
				    String message = recv.getString(13 + strLen);
				    new Thread(new Runnable()
					{
						public void run()
						{
							messageType messType = messageType.values()[mType];

							int trueType = -1;

							switch(messType)
							{
							case MESSAGE_TYPE_PLAIN:
								trueType = -1;
								break;

							case MESSAGE_TYPE_INFORMATION:
								trueType = 1;
								break;

							case MESSAGE_TYPE_WARNING:
								trueType = 2;
								break;

							default:
								trueType = 0;
								break;
							}

							dMsg.setMessageContext(title, message);

							dMsg.show();

							if(dMsg.exitStateisOK() || dMsg.exitStateisCancel())
							{
								dMsg.setExitStateToStart();
							}
						}
					}).start();
				}
				else
				{
					if(dMsg.exitStateisOK() || dMsg.exitStateisCancel())
					{
						dMsg.setExitStateToStart();
						serverLib.uiserver_sendresp(UI_SUCCESS, null, 0);
						// The allowed set stays as the earlier call left it, REQ_EndSession and
						// REQ_MessageBox.
						break;
					}
				}

				serverLib.uiserver_sendresp(UI_WAITING, null, 0);

				stateSet.clear();
				stateSet.add(reqType.REQ_EndSession);
				stateSet.add(reqType.REQ_MessageBox);
				break;
			}

		default:
			serverLib.uiserver_sendresp(UI_BAD_REQUEST, null, 0);
			return false;
		}

		return true;

	}

	/**
	 * Indexed by the REQ_PIN_SHOW payload word, so its ordinal order is part of the protocol.
	 */
	public enum TypeOfPinDlg {
		PinDlg_Verify,
		PinDlg_VerifySO,
		PinDlg_Change,
		PinDlg_ChangeSO,
		PinDlg_Unlock,
		PinDlg_Init;
	}
}
