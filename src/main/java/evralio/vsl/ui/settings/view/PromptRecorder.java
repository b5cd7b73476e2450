/*
 * Runs a non-modal dialog where the local user plays, records, uploads and removes voicemail
 * prompts: a name, a greeting and nine status prompts, shown as the rows of a one-column table.
 * Each row maps to a file stem ("name", "greeting" or "profile-N"), and selecting a row sends a
 * file enumeration request whose result, handled in FileCallbacks, sets the status label and the
 * enabled buttons. Play and Record first request a media channel; MessagingCallbacks stores the
 * outcome in _success and _call, and when the channel reports state 2 it sends the pending start
 * request. CallCallbacks resets the channel state when a call clears, and all three listener
 * classes read and write the dialog's flags and request ids.
 */
package evralio.vsl.ui.settings.view;

import com.evralio.application.Application;
import com.evralio.theme.components.ThemeButton;
import com.evralio.theme.components.ThemeDialog;
import com.evralio.theme.components.ThemePanel;
import com.evralio.vsl.hm550.HM550Message;
import com.evralio.vsl.hm550.interfaces.responses.adapters.CallControlAdapter;
import com.evralio.vsl.hm550.interfaces.responses.adapters.MessagingAdapter;
import com.evralio.vsl.hm550.interfaces.responses.adapters.StreamingAdapter;

import evralio.vsl.backend.Controller;
import evralio.vsl.backend.callmanager.CallEntry;
import evralio.vsl.backend.callmanager.PhoneNumber;
import evralio.vsl.ui.settings.model.VMProfileConfigItem;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableModel;

import old.etellicom.vsl.ui.components.CustomTableControl;
import old.etellicom.vsl.ui.components.SFGLabel;
import evralio.vsl.ui.tools.GraphicsTools;

/**
 * The dialog is its own MouseListener so that mouseClicked can stop playback or recording when the
 * selected row changes; a second, anonymous listener added in init handles the row change itself.
 */
public class PromptRecorder extends javax.swing.JDialog implements MouseListener {
	
	private static final long serialVersionUID = 5759149477950385162L;

	/**
	 * Constant for the row for the Recording name in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_NAME 		= 0;
	
	/**
	 * Constant for the row for the Recording greeting in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_GREETING 	= 1;
	
	/**
	 * Constant for the row for the Recording Busy in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_BUSY 		= 2;
	
	/**
	 * Constant for the row for the Recording No Answer in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_NOANSWER 	= 3;
	
	/**
	 * Constant for the row for the Recording Meeting in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_MEETING 		= 4;
	
	/**
	 * Constant for the row for the Recording Sick in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_SICK 		= 5;
	
	/**
	 * Constant for the row for the Recording break in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_BREAK 		= 6;
	
	/**
	 * Constant for the row for the Recording gone out in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_GONEOUT 		= 7;
	
	/**
	 * Constant for the row for the Recording holiday in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_HOLIDAY 		= 8;
	
	/**
	 * Constant for the row for the Recording lunch in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_LUNCH 		= 9;
	
	/**
	 * Constant for the row for the Recording home in the VoiceMail Prompts table
	 */
	private static final int ROW_VOICEMAIL_HOME 		= 10;

	/**
	 * Id of the last request sent. Every send overwrites it, so the file enumeration handler acts
	 * only on the result of the newest request and drops older ones.
	 */
	private long _requestID = -1;

	/**
	 * Id of the last channel allocation request, kept apart so other requests do not replace it.
	 */
	private long _allocRequestID = -1;

	/**
	 * Row seen by the last mouseClicked, -1 before any click, so the first click always counts as
	 * a change of row.
	 */
	private int _selectedRow = -1;
	
	/**
	 * Controller passed in by the caller; much of the code calls Controller.getInstance() instead,
	 * so both are used side by side.
	 */
	private Controller _controller = null;
	
	/**
	 * Kept so the anonymous listeners and inner callback classes can pass the dialog as the parent
	 * of ThemeDialog panes, where plain this would be the listener.
	 */
	private PromptRecorder _thisDialog = null;
	
	/**
	 * One-column table of prompt names; the selected row index alone decides which prompt file
	 * every button acts on.
	 */
	private CustomTableControl _grid = null;
	
	private JScrollPane _gridViewPane = null;
	
	private SFGLabel _lblType = null;
	 
	private SFGLabel _lblStatus = null;
	
	private ThemeButton _btnPlay = null;
	
	private ThemeButton _btnRecord = null;
	
	private ThemeButton _btnUpload = null;
	
	private ThemeButton _btnDelete = null;
	
	private ThemeButton _btnClose = null;

	/**
	 * Same object as this, used inside the listeners to hide and dispose the dialog and to parent
	 * the file chooser.
	 */
	private JDialog _dialog = this;
	
	/**
	 * System data "general_folder", or "" when that lookup throws; prefixed to _path only in play
	 * and record requests, not in enumeration requests.
	 */
	private String _base = null;
	
	/**
	 * Voicemail base path of the local user followed by "/greetings/"; set once in init.
	 */
	private String _path = null;
	
	/**
	 * File stem of the selected row; enumeration appends ".wav", while play and record requests
	 * pass the stem without an extension.
	 */
	private String _profile = null;
	
	/**
	 * True after a successful channel allocation until a CallCleared event; Play and Record check
	 * it to choose between asking for a channel and acting on the existing one.
	 */
	private boolean _success = false;
	
	/**
	 * Call id returned with the channel allocation, -1 when none; stopCall releases it and
	 * CallCallbacks resets it.
	 */
	private long _call = -1;
	
	/**
	 * Set only by a successful start-play result; cleared by the stop-play result, the device
	 * state event, or the Close button.
	 */
	private boolean _playing = false; 
	
	private boolean _recording = false;

	/**
	 * Pending intent set when Play had to request a channel first; the channel status handler
	 * sends the start request and clears it.
	 */
	private boolean _tryToPlay = false;
	
	private boolean _tryToRecord = false;
	
	/**
	 * Dialog that opened this one; Close calls its checkProfile(false) and stopping a recording
	 * from the Record button calls its load().
	 */
	private VMProfileConfigItem vmProfileItem;
  /**
   * The constructor
   * @param owner The owning window
   * @param controller A reference to the controler used by the application
   * @param index The index of the recording to be selected
   * @param vmProfileConfigItem a reference to the caller of this dialog
   * @throws HeadlessException The high level Head exception
   */
  public PromptRecorder(Dialog owner,Controller controller,int index, VMProfileConfigItem vmProfileConfigItem) throws HeadlessException {
    // The owner dialog becomes the parent window of this one.
    super(owner);

	_controller = controller;
	_thisDialog = this;
	vmProfileItem = vmProfileConfigItem;
	// Non-modal, so the setVisible(true) at the end of init returns at once and the owner stays
	// usable while the prompts are handled.
	setModal(false);
    init(index);
  }

  /**
   * Builds the dialog, selects the given recording and shows the dialog
   * @param index The index of the recording to be selected
   */
  public void init(int index){
    // The three callback objects are registered before any request is sent, so results of the
    // requests sent below can reach them. A registration failure is ignored and the dialog is
    // still built, though without those results.
    try{
    	_controller.getConnection().addListener(new FileCallbacks());
    	_controller.getConnection().addListener(new MessagingCallbacks());
    	_controller.getConnection().addListener(new CallCallbacks());
    }
    catch(Exception e){

	  }

	  setTitle(_controller.getDictionary().getPhrase("voicemail_prompt_recording_title"));
	  _grid = new CustomTableControl();
	  _grid.setModel(getTableModel());
	  // Row 0 is selected only so that the label can be built from a valid row; the requested
	  // index replaces it further down.
	  _grid.setRowSelectionInterval(ROW_VOICEMAIL_NAME,ROW_VOICEMAIL_NAME);
	  _grid.setOpaque(false);
	  _grid.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
	  JPanel _gridPanel = new JPanel();
      _gridPanel.setLayout(new BorderLayout());
      _gridPanel.add(_grid);
      
      _gridViewPane = new JScrollPane(_gridPanel);
      _gridViewPane.getViewport().setOpaque(false);
      _grid.setScrollPane(_gridViewPane);
      _grid.addMouseListener(this);
      _gridViewPane.setOpaque(false);
      _gridViewPane.setDoubleBuffered(true);
      _gridViewPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
      _gridViewPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
      // One wheel or arrow step scrolls by exactly one table row.
      _gridViewPane.getVerticalScrollBar().setUnitIncrement(_grid.getRowHeight());
      _gridViewPane.setColumnHeaderView(null);
      _gridViewPane.setBorder(BorderFactory.createLoweredBevelBorder());
      
      // The label starts with the first row's text and is replaced once the requested row is
      // selected.
      _lblType = new SFGLabel((String)_grid.getValueAt(ROW_VOICEMAIL_NAME, 0));
      // Shows "not recorded" until the enumeration result for the selected prompt arrives.
      _lblStatus = new SFGLabel(_controller.getDictionary().getPhrase("setup_profile_NotRecorded"));

      _btnClose = new ThemeButton(_controller.getDictionary().getPhrase("generic_close"));

	  _btnPlay = new ThemeButton(_controller.getDictionary().getPhrase("windows_traypop_voicemail_play"));
	  _btnRecord = new ThemeButton(_controller.getDictionary().getPhrase("toolbar_users_button_record"));
	  _btnUpload = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("upload"));
	  _btnDelete = new ThemeButton(Controller.getInstance().getDictionary().getPhrase("generic_remove"));
      
	  _btnPlay.setMinimumSize(new Dimension(120,44));
	  _btnPlay.setPreferredSize(new Dimension(120,44));
	  _btnRecord.setMinimumSize(new Dimension(120,44));
	  _btnRecord.setPreferredSize(new Dimension(120,44));
      
      _btnClose.setMinimumSize(new Dimension(100,44));
      _btnClose.setPreferredSize(new Dimension(100,44));
      _btnUpload.setMinimumSize(new Dimension(100,44));
      _btnUpload.setPreferredSize(new Dimension(100,44));
      _btnDelete.setMinimumSize(new Dimension(100,44));
      _btnDelete.setPreferredSize(new Dimension(100,44));
      
      SFGLabel lblSep01 = new SFGLabel(" ");
	  ThemePanel pnl =  new ThemePanel(); 	
	  // All components go onto this themed panel, laid out by one GridBagLayout whose single
	  // constraints object is changed between additions.
	  setContentPane(pnl);
	  GridBagLayout gridLayout = new GridBagLayout();
	  GridBagConstraints grid= new GridBagConstraints();
	  pnl.setLayout(gridLayout);

      //center grid
      grid.fill = GridBagConstraints.BOTH;
      grid.insets = new Insets(10, 10, 10, 10);
      grid.weighty = 1.0;
      grid.weightx = 1.0;
      grid.gridheight = 1;
      // REMAINDER puts the table on its own full-width row; weighty 1 lets it take all spare
      // vertical space.
      grid.gridwidth = GridBagConstraints.REMAINDER;
      gridLayout.setConstraints(_gridViewPane, grid);
      pnl.add(_gridViewPane);

      //text name
      grid.weighty = 0.0;      
      // gridwidth is still REMAINDER here, so each label takes its own row, and weighty 0 keeps
      // both labels at their preferred height.
      grid.insets = new Insets(2, 10, 2, 10);  
	  gridLayout.setConstraints(_lblType, grid);
	  pnl.add(_lblType);
      
      //text status
      gridLayout.setConstraints(_lblStatus, grid);
	  pnl.add(_lblStatus);

      //first button row
      grid.weighty = 0.0;
      grid.weightx = 0.0;
      grid.gridheight = 1;
      // gridwidth 1 places the buttons side by side on one row.
      grid.gridwidth = 1;
      grid.insets = new Insets(5, 10, 10, 5);
	  gridLayout.setConstraints(_btnPlay, grid);
	  pnl.add(_btnPlay);
      grid.insets = new Insets(5, 5, 10, 5);
	  gridLayout.setConstraints(_btnRecord, grid);
	  pnl.add(_btnRecord);
      grid.insets = new Insets(5, 5, 10, 5);	        	    
      gridLayout.setConstraints(_btnUpload, grid);
	  pnl.add(_btnUpload);
      grid.insets = new Insets(5, 5, 10, 5);
	  gridLayout.setConstraints(_btnDelete, grid);
	  pnl.add(_btnDelete);
	  // The blank label is the only cell on this row with horizontal weight, so it absorbs the
	  // spare width and pushes Close to the right edge.
	  grid.weightx = 1.0;
	  gridLayout.setConstraints(lblSep01, grid);
	  pnl.add(lblSep01);
	  grid.weightx = 0.0;
      
      //Close button
      grid.gridwidth = GridBagConstraints.REMAINDER;
      // REMAINDER on Close ends the button row.
      grid.insets = new Insets(5, 5, 10, 10);
	  gridLayout.setConstraints(_btnClose, grid);
	  pnl.add(_btnClose);	  

	  // Fixed size of 600 by 240 pixels, set before centering so the centering uses that size.
	  setSize(600,240);
	  GraphicsTools.centerWindow(this);
	  // index has to be a row of the eleven-row model, 0 to 10.
	  _grid.setRowSelectionInterval(index,index);
      //scroll so that the selected row is visible
          int pos=(int)((index + 1.0f)*_grid.getRowHeight())- 80;
 	  // pos is (index + 1) times the row height minus 80. With a row height of 20 and index 5 that
 	  // is 6 * 20 - 80 = 40 pixels; index 0 gives 20 - 80 = -60, which the scroll bar's model
 	  // clamps to its minimum.
 	  _gridViewPane.getVerticalScrollBar().setValue(pos);
	  _lblType.setText((String)_grid.getValueAt(index,0));
      // Row-to-stem mapping: 0 gives "name", 1 gives "greeting", and row n of 2 or more gives
      // "profile-(n-2)", so row 4 gives "profile-2". The same mapping is repeated in the row
      // listener, Upload and Delete, and all copies need to agree.
      if (index==0) _profile = "name";
      if (index==1) _profile = "greeting";
      if (index > 1) _profile = "profile-" + (index-2);
      
      //determine recording path
	  try {
          _base = Controller.getInstance().getUserManager().getUserSettings().getSystemData("general_folder");
      } catch (Exception ex) {
      	_base = "";
      }
      // Built from the local user's id; all enumeration, play and record requests use this folder.
      _path = _controller.getVoiceMailManager().getBasePath(_controller.getUserManager().getLocalUser().getUserID()) + "/greetings/";
      // Asks whether the prompt file exists; the reply in FileCallbacks sets the status text and
      // which buttons are enabled.
      HM550Message msg=Controller.getInstance().getConnection().Request_Streaming_EnumerateFiles(_path, _profile + ".wav");
      // The id is stored before sending so the reply can be matched against it; any later request
      // overwrites it.
      _requestID=msg.getRequestID();
      
      try {
      	// A send failure is only logged, leaving the status at "not recorded" and the buttons in
      	// their initial state.
      	Controller.getInstance().getConnection().SendData(msg);
      } catch (Exception ex) {
      	Controller.getInstance().getLogger().LogException(ex);
      }
      
	  // Closing the window goes through the Close button so both paths perform the same cleanup.
	  addWindowListener(new WindowAdapter() {
		public void windowClosing(WindowEvent evt) {
            _btnClose.doClick();
		  }
	  });

		// Swing delivers mouseReleased before mouseClicked, so this listener sends the new row's
		// enumeration request before the dialog's own mouseClicked stops any playback or
		// recording.
		_grid.addMouseListener(
		new MouseListener(){

		public void mouseClicked(MouseEvent e) {
			   
			}
		
		public void mouseEntered(MouseEvent e) {
				   
			}
			
		public void mouseExited(MouseEvent e) {
	
			}
				
		public void mousePressed(MouseEvent e) {
				   
			}
				
		public void mouseReleased(MouseEvent e) {
		   // getSelectedRow returns -1 when nothing is selected, and the guard below then skips
		   // all work.
		   int row=_grid.getSelectedRow();
		   System.out.println("Clicked on row: " + row);
		   if (row >-1){
			   // Rows 0 and 1 reuse the table text; the status rows show a dictionary phrase, and
			   // any row above 10 falls to default and shows the busy phrase.
			   switch(row){
			   		case(ROW_VOICEMAIL_NAME):_lblType.setText((String)_grid.getValueAt(row,0)); break;
			   		case(ROW_VOICEMAIL_GREETING):{_lblType.setText((String)_grid.getValueAt(row,0));}break;
			   		case(ROW_VOICEMAIL_BUSY):{_lblType.setText(_controller.getDictionary().getPhrase("setup_profile_status_busy"));}break;
			   		case(ROW_VOICEMAIL_NOANSWER):{_lblType.setText(_controller.getDictionary().getPhrase("setup_profile_status_noAnswer"));}break;
			   		case(ROW_VOICEMAIL_MEETING):{_lblType.setText(_controller.getDictionary().getPhrase("setup_profile_status_meeting"));}break;
			   		case(ROW_VOICEMAIL_SICK):{_lblType.setText(_controller.getDictionary().getPhrase("setup_profile_status_sick"));}break;
			   		case(ROW_VOICEMAIL_BREAK):{_lblType.setText(_controller.getDictionary().getPhrase("setup_profile_status_break"));}break;
			   		case(ROW_VOICEMAIL_GONEOUT):{_lblType.setText(_controller.getDictionary().getPhrase("setup_profile_status_goneOut"));}break;
			   		case(ROW_VOICEMAIL_HOLIDAY):{_lblType.setText(_controller.getDictionary().getPhrase("setup_profile_status_holiday"));}break;
			   		case(ROW_VOICEMAIL_LUNCH):{_lblType.setText(_controller.getDictionary().getPhrase("setup_profile_status_lunch"));}break;
			   		case(ROW_VOICEMAIL_HOME):{_lblType.setText(_controller.getDictionary().getPhrase("setup_profile_status_home"));}break;
			   		default: _lblType.setText(_controller.getDictionary().getPhrase("setup_profile_status_busy")); break;
			   		}

			   	// Status is reset to red "not recorded" until the enumeration reply for the new
			   	// row says otherwise.
			   	_lblStatus.setForeground(Color.red);
			   	_lblStatus.setText(_controller.getDictionary().getPhrase("voicemail_prompt_recording_notrecorded"));
			   	if (row == ROW_VOICEMAIL_NAME) _profile = "name";
			   	if (row == ROW_VOICEMAIL_GREETING) _profile = "greeting";
			   	if (row > 1) _profile = "profile-" + (row-2);
			   	HM550Message msg=Controller.getInstance().getConnection().Request_Streaming_EnumerateFiles(_path, _profile + ".wav");
			   	_requestID=msg.getRequestID();
			   	      
			   	try {
			   	    Controller.getInstance().getConnection().SendData(msg);
			   	} catch (Exception ex) {
			   	    Controller.getInstance().getLogger().LogException(ex);
			   	}
			   	// Play stays disabled until FileCallbacks handles the reply and enables it again.
			   	_btnPlay.setEnabled(false);
		   }
			
			}});
      
      _btnClose.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
        	try{
        		  Controller.getInstance().getLogger().LogStandard(PromptRecorder.class, "actionPerformed","BtnClose");
        		  // The channel call is released first and the caller told to check the profile;
        		  // only then are stop requests sent.
        		  stopCall();
        		  vmProfileItem.checkProfile(false);
        		  
        		  // The flags are cleared immediately, without waiting for the stop results, since
        		  // the dialog is disposed right after.
        		  if (_recording){
        			  _recording = false;
    	              HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StopRecordMessage();
    	              _requestID=msg.getRequestID();
    	              Controller.getInstance().getConnection().SendData(msg);
        		  }
        		  if (_playing){
        			  _playing = false;
    	              HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StopPlayMessage();
    	              _requestID=msg.getRequestID();
    	              Controller.getInstance().getConnection().SendData(msg);
        		  }
                  // An exception in any step above skips these two lines; the catch below then
                  // closes the dialog.
                  _dialog.setVisible(false);
                  _dialog.dispose();
            }
            catch(Exception ex){
              Controller.getInstance().getLogger().LogException(ex);
              _dialog.setVisible(false);
              _dialog.dispose();
        	}
       	}});

      _btnPlay.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
  		  Controller.getInstance().getLogger().LogStandard(PromptRecorder.class, "actionPerformed","BtnPlay, recording: " + _recording + ", playing: " + _playing);

        	try{
        		// Without an allocated channel, Play only requests one and records the intent in
        		// _tryToPlay; playback actually starts when the channel status handler sees state
        		// 2, so a first click starts nothing by itself.
        		if (!_success){
        			// The channel is requested for the local user's canonical extension number.
        			HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_AllocateMPChannel(_controller.getUserManager().getLocalUser().getUserExtension().getCanonicalNumber());
        			// Kept in its own field so that enumeration or play requests sent meanwhile do
        			// not stop the allocation reply from matching.
        			_allocRequestID=msg.getRequestID();
                  	_tryToPlay = true;
                  	Controller.getInstance().getConnection().SendData(msg);
        		}else{
            		// With a channel, Play acts as a stop button: it stops a running recording or
            		// playback, waits 500 ms and releases the call, so the next click has to
            		// allocate a new channel.
            		if (_recording){
                	      HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StopRecordMessage();
                	      _requestID=msg.getRequestID();
                	      Controller.getInstance().getConnection().SendData(msg);
                	      Application.sleep(500); //let things settle
        				  stopCall();
            		}
            		else if (_playing){
            			HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StopPlayMessage();
            			_requestID=msg.getRequestID();
            			Controller.getInstance().getConnection().SendData(msg);
                	    Application.sleep(500); //let things settle
        				stopCall();
            		}else{
            			// Plays _base + _path + _profile; with _base "" and row 3 selected this is
            			// the greetings folder followed by "profile-1". _playing is set only when
            			// the start result reports success.
            			HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StartPlayMessage(_base + _path + _profile,true);
      	             	_requestID=msg.getRequestID();
      	             	Controller.getInstance().getConnection().SendData(msg);
            		}
          		}
        	}
        	catch(Exception ex){
        		Controller.getInstance().getLogger().LogException(ex);
        	}
          
            
       	}});

      // Upload lets the user choose a local wav file, checks its format and sends it to the prompt
      // of the selected row.
      _btnUpload.addActionListener(
            	      new ActionListener() {
	      				public void actionPerformed(ActionEvent actionEvent) {
	      					Controller.getInstance().getLogger().LogStandard(PromptRecorder.class, "actionPerformed","BtnUpload");

	      					JFileChooser fc = new JFileChooser();
	      					WavFilter filter = new WavFilter();
	      					fc.setFileFilter(filter);
	      					fc.setMultiSelectionEnabled(false);
	      					// The folder of the last chosen file is reused as the chooser's start
	      					// folder when one was saved.
	      					if (Application.getInstance().getClientSettings().getString("defaultPath").length() > 0)
	      					    fc.setCurrentDirectory(new File(Application.getInstance().getClientSettings().getString("defaultPath")));
	      					
	      					int result = fc.showOpenDialog(_dialog);
	      					if (result == JFileChooser.APPROVE_OPTION) {
	      					    File file = fc.getSelectedFile();
	      					    try {
	      					        String strPath = file.getParent();
	      					        // A failure to store the folder is printed and does not stop
	      					        // the upload.
	      					        Application.getInstance().getClientSettings().setString("defaultPath", strPath);
	      					    } catch (Exception ex) { ex.printStackTrace(); }
	      					    
	      					    int userID = (int)Controller.getInstance().getUserManager().getLocalUser().getUserID();
	      					    // Files not in the required format are rejected before anything is
	      					    // sent.
	      					    if (checkWavFile(file)) {
	      					        ThemeDialog.showWarningPane(_thisDialog,
																	Controller.getInstance().getDictionary().getPhrase("audioupload_warning"), 
																	Controller.getInstance().getDictionary().getPhrase("audioupload_msg_warning"), -1);
	      					        ResourceUploader ru;
	      					        // Each row selects a different numeric kind and name for
	      					        // ResourceUploader: row 0 passes 12 with "name", row 1 passes
	      					        // 2 with "greeting.wav", and other rows pass 13 with row - 2
	      					        // as text, so row 5 passes "3". With no row selected,
	      					        // getSelectedRow is -1 and the else branch passes "-3".
	      					        int row = _grid.getSelectedRow();
	      					        if (row == 0) {
	      					            ru = new ResourceUploader(12, "name", userID, file);
	      					        } else if (_grid.getSelectedRow()==1) {
	      					            ru = new ResourceUploader(2, "greeting.wav", userID, file);
	      					        } else {
	      					            ru = new ResourceUploader(13, Integer.toString(_grid.getSelectedRow()-2), userID, file);
	      					        }
	      					            
	      					        try {
	      					            // After a successful upload the status is reset and the
	      					            // prompt is enumerated again so the label and buttons
	      					            // follow the server's reply.
	      					            ru.upload();
	      					        	_lblStatus.setForeground(Color.red);
	      					        	_lblStatus.setText(_controller.getDictionary().getPhrase("voicemail_prompt_recording_notrecorded"));
	      					        	// _profile is set from the same row used for the upload,
	      					        	// keeping later play and record requests on that prompt.
	      					        	if (row == ROW_VOICEMAIL_NAME) _profile = "name";
	      					        	if (row == ROW_VOICEMAIL_GREETING) _profile = "greeting";
	      					        	if (row > 1) _profile = "profile-" + (row-2);
	      					        	HM550Message msg=Controller.getInstance().getConnection().Request_Streaming_EnumerateFiles(_path, _profile + ".wav");
	      					        	_requestID=msg.getRequestID();
	      					        	Controller.getInstance().getConnection().SendData(msg);
	      					        	_btnPlay.setEnabled(false);
	      					            ThemeDialog.showSuccessPane(_thisDialog, Controller.getInstance().getDictionary().getPhrase("generic_ok"), 
	      					            		Controller.getInstance().getDictionary().getPhrase("file_upload_successful"), -1);
	      					        } catch (Exception ex) {
	      					            // A failure in the upload or in the follow-up request
	      					            // lands here and is shown with the exception text.
	      					            ex.printStackTrace();
	      					            ThemeDialog.showErrorPane(_thisDialog,
	      					            		Controller.getInstance().getDictionary().getPhrase("upload"), ex.toString());
	      					        }
	      					    } else {
					        		// The literal "\n" sequences in the description phrase are
					        		// removed before it is shown.
					        		ThemeDialog.showErrorPane(_thisDialog,
																Controller.getInstance().getDictionary().getPhrase("error_wav_format"), 
																Controller.getInstance().getDictionary().getPhrase("error_wav_desc").replace("\\n", ""));
	      					    }
	      					}
	      				}
	      			});
      
      // Delete uses the same row-to-kind mapping as Upload with a null file and asks for no
      // confirmation.
      _btnDelete.addActionListener(
    	new ActionListener() {
    		public void actionPerformed(ActionEvent actionEvent) {
    			Controller.getInstance().getLogger().LogStandard(PromptRecorder.class, "actionPerformed","BtnDelete");
 
    			int userID = (int)Controller.getInstance().getUserManager().getLocalUser().getUserID();
		        ResourceUploader ru;
		        int row = _grid.getSelectedRow();
		        if (row == 0) {
		        	ru = new ResourceUploader(12, "name", userID, null);
		        } else if (_grid.getSelectedRow()==1) {
		        	ru = new ResourceUploader(2, "greeting.wav", userID, null);
		        } else {
		        	ru = new ResourceUploader(13, Integer.toString(_grid.getSelectedRow()-2), userID, null);
		        }
		            
		        try {
		        	// After deleting, the prompt is enumerated again so the status and buttons
		        	// follow the server's reply.
		        	ru.delete();
		        	_lblStatus.setForeground(Color.red);
		        	_lblStatus.setText(_controller.getDictionary().getPhrase("voicemail_prompt_recording_notrecorded"));
		        	if (row == ROW_VOICEMAIL_NAME) _profile = "name";
		        	if (row == ROW_VOICEMAIL_GREETING) _profile = "greeting";
		        	if (row > 1) _profile = "profile-" + (row-2);
		        	HM550Message msg=Controller.getInstance().getConnection().Request_Streaming_EnumerateFiles(_path, _profile + ".wav");
		        	_requestID=msg.getRequestID();
		        	Controller.getInstance().getConnection().SendData(msg);
		        	_btnPlay.setEnabled(false);
		        } catch (Exception ex) {
		            ex.printStackTrace();
		            ThemeDialog.showErrorPane(_thisDialog,
		            		Controller.getInstance().getDictionary().getPhrase("generic_remove"), ex.toString());
		        }
    		}
    	});
      
      _btnRecord.addActionListener(
      new ActionListener(){
        public void actionPerformed(ActionEvent e){
        	try{
        		Controller.getInstance().getLogger().LogStandard(PromptRecorder.class, "actionPerformed","BtnRecord, recording: " + _recording + ", playing: " + _playing);

        		// Without a channel, Record only requests one and sets _tryToRecord; the channel
        		// status handler sends the start request once state 2 arrives.
        		if (!_success){
	       			HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_AllocateMPChannel(_controller.getUserManager().getLocalUser().getUserExtension().getCanonicalNumber());
	       			_allocRequestID=msg.getRequestID();
	                _tryToRecord = true;
	                Controller.getInstance().getConnection().SendData(msg);
        		}else{
        			// The playing and recording checks are not chained with else: when playing and
        			// not recording, one click stops playback, releases the call and then also
        			// reaches the start-record branch below.
        			if (_playing){
            			HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StopPlayMessage();
            			_requestID=msg.getRequestID();
            			Controller.getInstance().getConnection().SendData(msg);
	            	    Application.sleep(500); //let things settle
        				stopCall();
            		}
        			if (_recording){
    	                HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StopRecordMessage();
    	                _requestID=msg.getRequestID();
    	                Controller.getInstance().getConnection().SendData(msg);
            			// The caller reloads its data after the stop request is sent, without
            			// waiting for the stop result.
            			vmProfileItem.load();
            		    Application.sleep(500); //let things settle
        				stopCall();
        			}else{
		                // Recording goes to _base + _path + _profile; _recording and the button
		                // text change only when the start result reports success.
		                HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StartRecordMessage(_base + _path + _profile,true);
		                _requestID=msg.getRequestID();
		                Controller.getInstance().getConnection().SendData(msg);
        			}
        		}
        	}
        	catch(Exception ex){
                Controller.getInstance().getLogger().LogException(ex);
        	}
       	}});
      
      setVisible(true);
  }

  
  /**
   * Releases the call used for the media channel, if any
   */
  protected void stopCall(){
  	// Failures while releasing the call are only logged, so the callers go on with their own
  	// cleanup.
  	try{
      Controller.getInstance().getLogger().LogStandard(PromptRecorder.class, "stopCall","CallID: " + _call);

  		// -1 means no channel call; _call is not reset here but by CallCallbacks when the call
  		// clears.
  		if (_call != -1){
            // The entry is looked up by call id and released by its connection id; an id with no
            // entry is skipped.
            CallEntry ce=_controller.getCallManager().getCall(_call);
            if (ce != null)
                Controller.getInstance().getCallManager().releaseCall(ce.getConnectionID());
  		}
   	}
  	catch(Exception e){
        Controller.getInstance().getLogger().LogException(e);
  	}
  	
  }


  /**
   * Checks that the file is a mono, 8 kHz, 16 bit wav file
   * 
   * @param file The file to check
   * @return true if the file has the required format
   */
  private boolean checkWavFile(File file) {
      // All four checks must hold; a stereo 8 kHz 16-bit file has 2 channels and a frame size of
      // 4, so it is rejected.
      boolean result = false;
      AudioInputStream currentSound;

      try {
          // Any exception, such as an unreadable file or an unsupported audio type, makes the
          // method return false.
          currentSound = AudioSystem.getAudioInputStream(file);
          AudioFormat current_al = currentSound.getFormat();
          if(current_al.getChannels()==1 && current_al.getSampleRate()==8000 && current_al.getSampleSizeInBits()==16 && current_al.getFrameSize()==2)
              result = true;
          currentSound.close();
      } catch(Exception ex) {
          return false;
      }
            
      return result;
  }
  
/**
  * 
  * @return TableModel The model listing the recordings
  */
public TableModel getTableModel(){
    // Row order must match the ROW_ constants, since every handler reads meaning from the row
    // index alone.
    DefaultTableModel objReturn = new DefaultTableModel();

    // The single column has an empty header, and init hides the header view anyway.
    Object[] columnHeaders = {""};
	objReturn.setColumnIdentifiers(columnHeaders);
    // addRow copies the array into a new row, so reusing data for every row leaves earlier rows
    // unchanged; the initial "name" is overwritten before the first add.
    String[] data={"name"};
    data[0] = _controller.getDictionary().getPhrase("voicemail_prompt_recording_name");
    objReturn.addRow(data);
    data[0] = _controller.getDictionary().getPhrase("voicemail_prompt_recording_greeting");
    objReturn.addRow(data);
    data[0] = _controller.getDictionary().getPhrase("voicemail_prompt_recording_busy");
    objReturn.addRow(data);
    data[0] = _controller.getDictionary().getPhrase("voicemail_prompt_recording_noAnswer");
    objReturn.addRow(data);
    data[0] = _controller.getDictionary().getPhrase("toolbar_status_meeting");
    objReturn.addRow(data);
    data[0] = _controller.getDictionary().getPhrase("toolbar_status_sick");
    objReturn.addRow(data);
    data[0] = _controller.getDictionary().getPhrase("toolbar_status_break");
    objReturn.addRow(data);
    data[0] = _controller.getDictionary().getPhrase("toolbar_status_goneout");
    objReturn.addRow(data);
    data[0] = _controller.getDictionary().getPhrase("toolbar_status_holiday");
    objReturn.addRow(data);
    data[0] = _controller.getDictionary().getPhrase("toolbar_status_lunch");
    objReturn.addRow(data);
    data[0] = _controller.getDictionary().getPhrase("toolbar_status_home");
    objReturn.addRow(data);
    
    return objReturn;
  }

  /**
   * Sends stop requests when the row differs from the one seen last; the flags stay set until the
   * stop results or device events clear them. Every click then sleeps 500 ms, and since mouse
   * events run on the Swing event thread the dialog does not repaint during that pause.
   */
  @Override
  public void mouseClicked(MouseEvent e) {
	  //stop any recording or playback when another row is selected
	  if (_selectedRow != _grid.getSelectedRow()){
		  try{
			  if (_recording){
				  HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StopRecordMessage();
				  _requestID=msg.getRequestID();
				  Controller.getInstance().getConnection().SendData(msg);
			  }
			  if (_playing){
				  HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StopPlayMessage();
				  _requestID=msg.getRequestID();
				  Controller.getInstance().getConnection().SendData(msg);
			  }
		  }
		  catch(Exception ex){
			  Controller.getInstance().getLogger().LogException(ex);
		  }
		  // Recorded after the stop requests so that the next click on the same row sends none.
		  _selectedRow = _grid.getSelectedRow();
	  }
	  try{
		  Thread.sleep(500);
	  }
	  catch(Exception e1){}
  }

  /**
   * The other mouse events need no handling here.
   */
  @Override
  public void mouseEntered(MouseEvent e) {}

  @Override
  public void mouseExited(MouseEvent e) {}

  @Override
  public void mousePressed(MouseEvent e) {}

  @Override
  public void mouseReleased(MouseEvent e) {}

  /**
   * Tracks the end of the channel call and of playback or recording signalled by device state
   * events.
   */
  public class CallCallbacks extends CallControlAdapter{

		/**
		 * Neither CallCleared overload compares the connection id, so any cleared call resets the
		 * channel state and the next Play or Record requests a new channel.
		 */
		@Override
		public void OnEvent_CallControl_CallCleared(long request_id,
				int connection_id, int cause) {
			_success = false; 
			_call = -1;
		}

		@Override
		public void OnEvent_CallControl_CallCleared(long request_id,
				int connection_id) {
			_success = false; 
			_call = -1;
		}

		@Override
		public void OnEvent_CallControl_CallEstablished(long request_id,
				int connection_id, String calling_number, String called_number,
				String answering_number) {}

		@Override
		public void OnEvent_CallControl_DeviceStateChange(long request_id,
				String device, int device_state) {
			// Only device state 25 for the local extension's display number is handled; it resets
			// whichever of recording and playback is active.
			if (device_state==25)
                if (device.equals(Controller.getInstance().getUserManager().getLocalUser().getUserExtension().getDisplayNumber()))
                	try{
	                    if (_recording){
	                    	_btnRecord.setText(_controller.getDictionary().getPhrase("toolbar_users_button_record"));
                            _recording = false;
        	                // After recording ends, the prompt is enumerated again so the status
        	                // can change to recorded.
        	                HM550Message msg=Controller.getInstance().getConnection().Request_Streaming_EnumerateFiles(_path, _profile + ".wav");
        	                _requestID=msg.getRequestID();
        	                Controller.getInstance().getConnection().SendData(msg);
	                    }
	                    if (_playing){
	                    	_btnPlay.setText(_controller.getDictionary().getPhrase("windows_traypop_voicemail_play"));
	                        _playing = false;
	                    }
                    	
                	}
                	
                	catch(Exception e){
                        Controller.getInstance().getLogger().LogException(e);
                	}
		}
	  };
  
  /**
   * Only the channel allocation, start and stop results and the channel status event are handled;
   * every other messaging callback is empty.
   */
  public class MessagingCallbacks extends MessagingAdapter{

	@Override
	public void OnEvent_Messaging_AMStateChanged(long request_id,
			int connection_id, int am_state, String last_call_cli) {}

	@Override
	public void OnEvent_Messaging_FaxStatusChanged(long request_id,
			int fax_group_id, int fax_id, int fax_status, int user_id) {}

	@Override
	public void OnEvent_Messaging_LANMessageReceived(long request_id,
			int from_user_id, boolean is_group_msg, String message_text) {}

	@Override
	public void OnEvent_Messaging_VoiceMailStatusChanged(long request_id, int owing_user_id, int voice_mail_id, int voice_mail_status) {}

	@Override
	public void OnResult_Messaging_AMListen(long request_id, int result) {}

	@Override
	public void OnResult_Messaging_AMTakeCall(long request_id, int result) {}

	@Override
	public void OnResult_Messaging_AllocateMPChannel(long request_id,
			boolean successful, String channel, int call_id) {
		// Only the reply to the newest allocation counts; resetting the id to -1 ignores a
		// repeated reply.
		if (request_id == _allocRequestID){

			_allocRequestID=-1;
			_success = successful;
			// The call id is stored even on failure; _success false still makes Play and Record
			// request a new channel.
			_call = call_id;
			if (!_success){
                // The pending play and record flags are cleared here.
                _tryToPlay = false;
                _tryToRecord = false;
                ThemeDialog.showErrorPane(_thisDialog,
                		Controller.getInstance().getDictionary().getPhrase("voicemail_prompt_recording_channel_error_title"),
                		Controller.getInstance().getDictionary().getPhrase("voicemail_prompt_recording_channel_erro"));
				
			}	
		}
	}

	@Override
	public void OnResult_Messaging_FaxChangeStatus(long request_id, boolean success) {}

	@Override
	public void OnResult_Messaging_FaxForward(long request_id, boolean success) {}

	@Override
	public void OnResult_Messaging_SendEmailFromFile(long request_id,
			boolean success) {}

	@Override
	public void OnResult_Messaging_SendLANMessage(long request_id,
			boolean success, boolean sent) {}

	@Override
	public void OnResult_Messaging_StartPlayMessage(long request_id,boolean successful) {
        // request_id is logged but not compared with _requestID, so a successful start-play result
        // for any request on this connection sets _playing.
        Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnResult_Messaging_StartPlayMessage", "request_id:" + request_id + ",successful:" + successful);

        if (successful){
            _btnPlay.setText(_controller.getDictionary().getPhrase("windows_traypop_voicemail_stop"));
            _playing = true;
        }
	}

	@Override
	public void OnResult_Messaging_StartRecordMessage(long request_id,boolean successful) {
        Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnResult_Messaging_StartRecordMessage", "request_id:" + request_id + ",successful:" + successful);

        if (successful){
            _btnRecord.setText(_controller.getDictionary().getPhrase("windows_traypop_voicemail_stop"));
            _recording = true;
        }
	}

	@Override
	public void OnResult_Messaging_StopPlayMessage(long request_id, boolean successful) {
        Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnResult_Messaging_StopPlayMessage", "request_id:" + request_id + ",successful:" + successful);

		if (successful){
	        _btnPlay.setText(_controller.getDictionary().getPhrase("windows_traypop_voicemail_play"));
	        _playing = false;
			}
	}

	/**
	 * A successful stop re-enumerates the prompt so the status label reflects the new recording.
	 */
	@Override
	public void OnResult_Messaging_StopRecordMessage(long request_id, boolean successful) {
        Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnResult_Messaging_StopRecordMessage", "request_id:" + request_id + ",successful:" + successful);

        if (successful){
        	try{
	        	_btnRecord.setText(_controller.getDictionary().getPhrase("toolbar_users_button_record"));
                _recording = false;
                HM550Message msg=Controller.getInstance().getConnection().Request_Streaming_EnumerateFiles(_path, _profile + ".wav");
                _requestID=msg.getRequestID();
                Controller.getInstance().getConnection().SendData(msg);
        	}
        	catch(Exception e){
                Controller.getInstance().getLogger().LogException(e);

        	}
		}

	}
	  

	@Override
	public void OnResult_Messaging_VoiceMailChangeStatus(long request_id,
			boolean success) {}

	@Override
	public void OnResult_Messaging_VoiceMailForward(long request_id, boolean success) {}

	@Override
	public void OnResult_Messaging_VoicemailSkipToX(long request_id, int first) {}

	@Override
	public void OnEvent_Messaging_ChannelStatusChanged(long request_id,String channel, int state, String cli) {
        Controller.getInstance().getLogger().LogStandard(this.getClass(), "OnEvent_Messaging_ChannelStatusChanged", "request_id:" + request_id + ",channel:" + channel + ",state:" + state + ",cli:" + cli);

		// Only state 2 starts the pending action, and the channel name is not compared. If both
		// intents are pending, record is sent before play. Each flag is cleared only after its
		// send succeeds, so after a send failure the next state 2 event tries again.
		if (state==2)
        try{
        	if (_tryToRecord){
	            HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StartRecordMessage(_base + _path + _profile,true);
	            _requestID=msg.getRequestID();
	            Controller.getInstance().getConnection().SendData(msg);
	            _tryToRecord = false;
        	}
        	
        	if (_tryToPlay){
	            HM550Message msg=Controller.getInstance().getConnection().Request_Messaging_StartPlayMessage(_base + _path + _profile,true);
	            _requestID=msg.getRequestID();
	            Controller.getInstance().getConnection().SendData(msg);
	            _tryToPlay = false;
        	}
        }
        	
        catch(Exception e){
            Controller.getInstance().getLogger().LogException(e);
        }
        
        
	}} 

  
  /**
   * Turns enumeration replies into the status label and button states.
   */
  public class FileCallbacks extends StreamingAdapter{
	    public void OnResult_Streaming_EnumerateFiles(long request_id, int result,int index, int found){
			// Replies for any request other than the newest are ignored.
			if (request_id==_requestID){

				//Determine if permissions should be restricted
		        if(PhoneNumber.matches(Controller.getInstance().getUserManager().getLocalUser().getForwardedNum(),
                        Controller.getInstance().getUserManager().getLocalUser().getUserContactVoiceMail()))
                { //Forced voicemail enabled
		            if (Controller.getInstance().getUserManager().getLocalUser().getONS() != null &&
                            Controller.getInstance().getUserManager().getLocalUser().getONS().getDisplayNumber().length() > 0){ //ONS configured?
		                    _btnPlay.setEnabled(true);
		                    _btnRecord.setEnabled(true);
		                    }
		            else{
		                _btnPlay.setEnabled(false);
		                _btnRecord.setEnabled(false);
		                }
	        	}
		        else { //No forced forwarding
		        	_btnPlay.setEnabled(true);
		            _btnRecord.setEnabled(true);
		        }
			
				
				// A result of 0 is treated as the file existing. This step runs after the
				// permission step and overrides it for Play: with forwarding restricted and no
				// ONS, a result of 0 still leaves Play enabled while Record stays disabled.
				if (result == 0) {					
					_lblStatus.setForeground(UIManager.getColor("Label.foreground"));
					_lblStatus.setText(_controller.getDictionary().getPhrase("setup_profile_Recorded"));
					_btnPlay.setEnabled(true);
				    _btnDelete.setEnabled(true); 
				}
				else {
					_lblStatus.setForeground(Color.red);
					_lblStatus.setText(_controller.getDictionary().getPhrase("setup_profile_NotRecorded"));
					_btnPlay.setEnabled(false);
				    _btnDelete.setEnabled(false); 
				    }	
			}
		}
	}
}
