/*
 * Robolectric tests for the comm helpers. They cover InputDialog variants and their results, its
 * integer range check, and FileUtils path, URI, storage and delete helpers. They also cover
 * DatetimeUtils, ToneUtils through the tone and media shadows, and ActivityStack ordering. Dialogs
 * are started from a set-up caller activity, then rebuilt from the intent that the caller's shadow
 * recorded, so each show call must be followed by one dialog() call in the same order.
 */
package cn.daltetor.comm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.daltetor.sportspone.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class CommTest {
	/**
	 * The Robolectric application; file, cache and content-resolver checks run against it.
	 */
	final Context context = RuntimeEnvironment.getApplication();
	/**
	 * A set-up activity whose shadow records every activity started for a result.
	 */
	final Activity caller = Robolectric.buildActivity(Activity.class).setup().get();

	InputDialog dialog() {
		// Each call consumes one recorded start, so calls must pair with the show calls in order.
		Intent intent = shadowOf(caller).getNextStartedActivityForResult().intent;
		// Built from the recorded intent, so the dialog sees exactly the extras the show method
		// packed.
		return Robolectric.buildActivity(InputDialog.class, intent).setup().get();
	}

	static EditText field(InputDialog dialog) {
		return (EditText) dialog.findViewById(R.id.value);
	}

	@Test
	public void inputDialogKinds() {
		// The last argument is 5, and typing eight characters comes back as the first five.
		InputDialog.show(caller, 1, "Name", "abc", 5);
		InputDialog text = dialog();
		field(text).setText("abcdefgh");
		text.findViewById(R.id.ok).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(text).getResultCode());
		assertEquals("abcde", shadowOf(text).getResultIntent().getStringExtra("value"));

		InputDialog.inputPassword(caller, 2, "Password", "", 0);
		// Password input uses the text class combined with the password variation.
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, field(dialog()).getInputType());

		InputDialog.showMessage(caller, 3, "Sure?", "Yes", "No");
		InputDialog message = dialog();
		// A message dialog hides the input field and labels its buttons with the given texts;
		// Cancel finishes it with RESULT_CANCELED.
		assertEquals(View.GONE, field(message).getVisibility());
		assertEquals("Yes", ((Button) message.findViewById(R.id.ok)).getText().toString());
		assertEquals("No", ((Button) message.findViewById(R.id.cancel)).getText().toString());
		message.findViewById(R.id.cancel).performClick();
		assertTrue(message.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(message).getResultCode());
	}

	@Test
	public void integerRangeIsInclusive() {
		// With bounds 1 and 10, both ends pass, while 0, 11 and non-numeric text fail.
		InputDialog.inputInteger(caller, 1, R.string.height, 5, 1, 10);
		InputDialog number = dialog();
		assertEquals(InputType.TYPE_CLASS_NUMBER, field(number).getInputType());
		String[] values = {"1", "10", "0", "11", "abc"};
		boolean[] ok = {true, true, false, false, false};
		for (int i = 0; i < values.length; i++) {
			field(number).setText(values[i]);
			// Passing the value as the message names the failing case.
			assertEquals(values[i], ok[i], number.checkIntRound());
		}
		InputDialog.show(caller, 2, "Any", "", 0);
		InputDialog unchecked = dialog();
		field(unchecked).setText("abc");
		// A dialog opened without a range accepts any text, even a non-number.
		assertTrue(unchecked.checkIntRound());
	}

	@Test
	public void fileNamesAndUris() {
		// getFileName drops the directory and the extension, while getFilePath here keeps the name
		// with its extension.
		assertEquals("xxx", FileUtils.getFileName("/sdcard/xxx.txt"));
		assertEquals("xxx.txt", FileUtils.getFilePath("/sdcard/xxx.txt"));
		// A path with no slash comes back unchanged.
		assertEquals("xxx", FileUtils.getFilePath("xxx"));
		// A file URI gives its path directly, with the encoded space restored.
		assertEquals("/sdcard/a b.jpg", FileUtils.getFilePathFromUri(context, Uri.fromFile(new File("/sdcard/a b.jpg"))));
		Uri image = Uri.parse("content://cn.daltetor.test/images/7");
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(Arrays.asList("_data"));
		cursor.setResults(new Object[][] {{"/sdcard/DCIM/7.jpg"}});
		// A content URI is resolved by querying its "_data" column; the shadow resolver returns
		// this cursor for that URI.
		shadowOf(context.getContentResolver()).setCursor(image, cursor);
		assertEquals("/sdcard/DCIM/7.jpg", FileUtils.getFilePathFromUri(context, image));
		// A dot in a directory name is not taken as an extension, so the whole path is returned.
		assertEquals("/a.b/file", FileUtils.getFileName("/a.b/file"));
		RoboCursor empty = new RoboCursor();
		empty.setColumnNames(Arrays.asList("_data"));
		empty.setResults(new Object[0][]);
		RoboCursor noData = new RoboCursor();
		noData.setColumnNames(Arrays.asList("name"));
		noData.setResults(new Object[][] {{"7.jpg"}});
		// Both a cursor with no rows and one without a "_data" column give null, and either cursor
		// ends up closed.
		for (RoboCursor each : new RoboCursor[] {empty, noData}) {
			shadowOf(context.getContentResolver()).setCursor(image, each);
			assertNull(FileUtils.getFilePathFromUri(context, image));
			assertTrue(each.isClosed());
		}
		// A URI with any other scheme gives null.
		assertNull(FileUtils.getFilePathFromUri(context, Uri.parse("http://host/x")));
	}

	@Test
	public void filesAndFolders() throws Exception {
		// A plain Object is not Serializable, so writing it reports false; a one-element list
		// round-trips, and a missing name reads back as null.
		assertFalse(FileUtils.writeObjectStream(context, new Object(), "plain"));
		assertTrue(FileUtils.writeObjectStream(context, new ArrayList<String>(Arrays.asList("a")), "list"));
		assertEquals(Arrays.asList("a"), FileUtils.readObjectStream(context, "list"));
		assertNull(FileUtils.readObjectStream(context, "missing"));

		File dir = FileUtils.getFileDirectory(context);
		assertEquals(context.getFilesDir(), dir);
		// The cache directory comes back the same whatever name is passed.
		assertEquals(context.getCacheDir(), FileUtils.getCacheDirectory(context, "x"));
		assertTrue(FileUtils.getUsableSpace(dir) > 0);
		// A null directory reports -1 instead of throwing.
		assertEquals(-1, FileUtils.getUsableSpace(null));

		File tree = new File(dir, "tree/sub");
		// mkdirs() is true only if it created the folders, so the tree must not exist when the
		// test starts.
		assertTrue(tree.mkdirs());
		String note = tree + "/note.txt";
		assertTrue(FileUtils.writeToFile(context, "hello", note));
		assertTrue(FileUtils.isExits(note));
		assertFalse(FileUtils.isExits(null));
		// The test expects 0 for the asset "none" with the flag false and an existing target file.
		assertEquals(0, FileUtils.copyAssetsFile(context, "none", note, false));
		// Deleting the folder removes its nested contents and returns 0; deleting the now missing
		// path returns -1.
		assertEquals(0, FileUtils.delete(new File(dir, "tree")));
		assertFalse(new File(dir, "tree").exists());
		assertEquals(-1, FileUtils.delete(dir + "/tree"));
	}

	@Test
	public void dates() throws Exception {
		// Matches Calendar.DAY_OF_WEEK, where 1 is Sunday.
		assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_WEEK), DatetimeUtils.getWeekOfDate());
		assertEquals(Integer.toString(Calendar.getInstance().get(Calendar.YEAR)), DatetimeUtils.getCurrentDate("yyyy"));
		// A null pattern falls back to the year-month-day hour:minute:second form that the regex
		// checks.
		assertTrue(DatetimeUtils.getCurrentDate(null).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertTrue(DatetimeUtils.isDayAfter("2015-05-31", "2015-05-30"));
		// isDayAfter is strict, so the same day is not after itself.
		assertFalse(DatetimeUtils.isDayAfter("2015-05-30", "2015-05-30"));
	}

	@Test
	public void tones() {
		ToneUtils.playNumberTone(context, "1#");
		ToneUtils.playKeyTone("x");
		// The shadow keeps tones in call order: two from the number string, then one from the key.
		int[] played = ShadowToneGenerator.getPlayedTones().stream().mapToInt(t -> t.type()).toArray();
		assertEquals(Arrays.toString(new int[] {ToneGenerator.TONE_DTMF_1, ToneGenerator.TONE_DTMF_P, ToneGenerator.TONE_DTMF_S}),
				Arrays.toString(played));

		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		for (int type : new int[] {RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_RINGTONE}) {
			// Registering media info for the default notification and ringtone URIs lets
			// ShadowMediaPlayer prepare them.
			DataSource sound = DataSource.toDataSource(context, RingtoneManager.getDefaultUri(type));
			ShadowMediaPlayer.addMediaInfo(sound, new ShadowMediaPlayer.MediaInfo(1000, 0));
		}
		assertTrue(ToneUtils.playRingtone(context) != null);
		// At ring volume 0 the looping player comes back not playing; at 5 it plays and loops.
		audio.setStreamVolume(AudioManager.STREAM_RING, 0, 0);
		assertFalse(ToneUtils.playRingtoneLoop(context).isPlaying());
		audio.setStreamVolume(AudioManager.STREAM_RING, 5, 0);
		MediaPlayer player = ToneUtils.playRingtoneLoop(context);
		assertTrue(player.isPlaying());
		assertTrue(player.isLooping());
	}

	@Test
	public void activityStack() {
		ActivityStack stack = new ActivityStack();
		// These activities are created but never set up, yet finish() still marks them as
		// finishing.
		Activity a = Robolectric.buildActivity(Activity.class).get();
		Activity b = Robolectric.buildActivity(InputDialog.class).get();
		Activity c = Robolectric.buildActivity(Activity.class).get();
		stack.add(a);
		stack.add(b);
		stack.add(c);
		// current() is the most recently added activity.
		assertSame(c, stack.current());
		stack.finish();
		assertTrue(c.isFinishing());
		// Finishing by class finished b; a is now current because the earlier finish() also
		// dropped c.
		stack.finish(InputDialog.class);
		assertTrue(b.isFinishing());
		assertSame(a, stack.current());
		stack.add(c);
		// Finishing a specific activity removes it even when it is not on top.
		stack.finish(a);
		assertSame(c, stack.current());
		// AppExit finishes every remaining activity and empties the stack.
		stack.AppExit();
		assertTrue(a.isFinishing());
		assertTrue(isEmpty(stack));
	}

	/**
	 * Emptiness is read from current() throwing NoSuchElementException.
	 */
	static boolean isEmpty(ActivityStack stack) {
		try {
			stack.current();
			return false;
		} catch (java.util.NoSuchElementException e) {
			return true;
		}
	}
}
