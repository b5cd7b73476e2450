package evralio.vsl.ui.settings.view;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.evralio.dictionary.Dictionary;
import com.evralio.vsl.hm550.TestServer;
import com.evralio.vsl.hm550.Ui;
import com.evralio.vsl.hm550.db.DBConnection;
import com.evralio.vsl.hm550.tools.TypeCasting;

import evralio.vsl.backend.Controller;
import evralio.vsl.ui.settings.model.VMProfileConfigItem;

import java.awt.Window;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JTree;

import org.junit.jupiter.api.Test;

/**
 * A status greeting recorded through the voicemail profile page: the prompt recorder uploads a
 * file to the server stand-in and plays it on the phone; the page then sees the greeting.
 */
class PromptRecorderTest {

	@Test
	void profilePageRecordsItsGreetingThroughThePromptRecorder() throws Exception {
		// the server's folder, which the client puts before the paths it has played
		DBConnection db = TestServer.get().getDatabase();
		int added = db.execute("INSERT INTO tblconfiguration VALUES ('general_folder', ?) ON CONFLICT DO NOTHING", "/var/evralio/");
		Ui.login("bob", "secret2");
		Dictionary dict = Controller.getInstance().getDictionary();
		Path greeting = Paths.get("target/serverfiles/audio/voicemail/mailboxes", TypeCasting.VSLObjectIDToPatternedID(2), "greetings/profile-0.wav");
		Files.deleteIfExists(greeting);
		// one second of silence, 8 kHz, 16 bit, mono: three parts to upload
		File wav = new File("target/greeting-test.wav");
		AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(new byte[16000]), new AudioFormat(8000, 16, 1, true, false), 8000),
				AudioFileFormat.Type.WAVE, wav);
		String recorded = dict.getPhrase("setup_profile_Recorded"), play = dict.getPhrase("windows_traypop_voicemail_play");
		VMProfileConfigItem profile = Ui.edt(() -> new VMProfileConfigItem(new JTree(), "vmprofile0", 0));
		JComponent page = Ui.edt(() -> profile.getComponent(new LayoutInfo(700, 480, 10, 30), false));
		JLabel state = Ui.find(page, JLabel.class, l -> l.getText().equals(dict.getPhrase("setup_profile_NotRecorded")));
		PromptRecorder[] recorder = new PromptRecorder[1];
		try {
			Ui.edt(() -> Ui.button(page, dict.getPhrase("toolbar_users_button_record")).doClick());
			for (Window window : Window.getWindows())
				if (window instanceof PromptRecorder && window.isShowing())
					recorder[0] = (PromptRecorder) window;
			assertNotNull(recorder[0]);

			Ui.whenShown(w -> Ui.find(w, JFileChooser.class, c -> true) != null, w -> {
				JFileChooser chooser = Ui.find(w, JFileChooser.class, c -> true);
				chooser.setSelectedFile(wav);
				chooser.approveSelection();
			});
			Ui.click(dict.getPhrase("audioupload_warning"), "ok");
			Ui.click(dict.getPhrase("generic_ok"), "ok");
			Ui.edt(() -> Ui.button(recorder[0], dict.getPhrase("upload")).doClick());
			assertArrayEquals(Files.readAllBytes(wav.toPath()), Files.readAllBytes(greeting));

			AbstractButton playButton = Ui.button(recorder[0], play);
			Ui.waitFor("recorded greeting", () -> Ui.texts(recorder[0]).contains(recorded) && playButton.isEnabled());
			Ui.edt(() -> playButton.doClick());
			Ui.waitFor("playing", () -> playButton.getText().equals(dict.getPhrase("windows_traypop_voicemail_stop")));
			Ui.waitFor("end of the greeting", () -> playButton.getText().equals(play));

			Ui.edt(() -> Ui.button(recorder[0], dict.getPhrase("generic_close")).doClick());
			Ui.waitFor("greeting seen by the profile", () -> state.getText().equals(recorded));
		} finally {
			if (recorder[0] != null)
				Ui.edt(() -> recorder[0].dispose());
			Files.deleteIfExists(greeting);
			if (added == 1)
				db.execute("DELETE FROM tblconfiguration WHERE config_name='general_folder'");
		}
	}
}
