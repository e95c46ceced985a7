/*
 * Plays the local audio file of a voice chat message when its row is clicked, and allows one
 * playback at a time through the static isPlaying and instance pair. A click while something plays
 * first stops that playback, and a click on the message already playing only stops it. play
 * prepares a MediaPlayer, swaps the icon for an animation and marks a received message as listened
 * and read. stop restores the still icon, releases the player, clears the shared state and the
 * activity's playMsgId, and refreshes the adapter so every row redraws. Stop runs on playback
 * completion too.
 */
package unnamed;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.VoiceMessageBody;
import com.galravo.enjoystudy.R;
import com.galravo.enjoystudy.chat.ChatActivity;

import java.io.File;

/**
 * Click on a voice message: plays its file with MediaPlayer and animates its icon; a second click,
 * or a click on another voice message, stops the one playing. A received message counts as listened.
 */
public class VoicePlayer implements View.OnClickListener {
	/**
	 * Shared by every VoicePlayer. play sets these two fields together and stop clears them
	 * together, so a click on any row can find and stop the one that is playing.
	 */
	public static boolean isPlaying;
	public static VoicePlayer instance;

	private final EMMessage message;
	private final ImageView voiceIcon;
	private final ImageView unreadIcon;
	private final ChatMessageAdapter adapter;
	private final Activity activity;
	private MediaPlayer player;

	public VoicePlayer(EMMessage message, ImageView voiceIcon, ImageView unreadIcon, ChatMessageAdapter adapter,
			Activity activity, String conversationId) {
		this.message = message;
		this.voiceIcon = voiceIcon;
		this.unreadIcon = unreadIcon;
		this.adapter = adapter;
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		if (isPlaying && instance != null) {
			// Compared by message id and read before stop runs, because stop sets instance to
			// null.
			boolean same = instance.message.getMsgId().equals(message.getMsgId());
			instance.stop();
			if (same) {
				return;
			}
		}
		String path = ((VoiceMessageBody) message.getBody()).getLocalUrl();
		// A null or missing local file shows a toast and plays nothing, although any earlier
		// playback has already been stopped above.
		if (path == null || !new File(path).exists()) {
			Toast.makeText(activity, "语音文件不存在", Toast.LENGTH_SHORT).show();
			return;
		}
		play(path);
	}

	private void play(String path) {
		player = new MediaPlayer();
		try {
			player.setAudioStreamType(AudioManager.STREAM_MUSIC);
			player.setDataSource(path);
			// prepare runs synchronously on the calling thread. On any failure the player is
			// released and set to null, and the shared state is left untouched, so nothing counts
			// as playing.
			player.prepare();
		} catch (Exception e) {
			player.release();
			player = null;
			Toast.makeText(activity, "语音文件无法播放", Toast.LENGTH_SHORT).show();
			return;
		}
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				stop();
			}
		});
		// The shared state is set only after prepare has succeeded, so a failed file never becomes
		// the playing instance.
		isPlaying = true;
		instance = this;
		if (activity instanceof ChatActivity) {
			((ChatActivity) activity).playMsgId = message.getMsgId();
		}
		player.start();
		// Received and sent messages use different animations, and stop picks the still drawable
		// that matches the same direction.
		voiceIcon.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.anim.voice_from_icon : R.anim.voice_to_icon);
		// The cast is guarded because the drawable inflated from the resource is animated only
		// when it is an AnimationDrawable.
		if (voiceIcon.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) voiceIcon.getDrawable()).start();
		}
		if (message.direct == EMMessage.Direct.RECEIVE) {
			if (!message.isListened()) {
				message.setListened(true);
				if (unreadIcon != null) {
					unreadIcon.setVisibility(View.INVISIBLE);
				}
			}
			// The read ack is sent only for one-to-one chats and only once per message. isAcked is
			// set only when the call returns without throwing, so a failed ack is tried again on
			// the next play.
			if (!message.isAcked && message.getChatType() == EMMessage.ChatType.Chat) {
				try {
					EMChatManager.getInstance().ackMessageRead(message.getFrom(), message.getMsgId());
					message.isAcked = true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	public void stop() {
		if (voiceIcon.getDrawable() instanceof AnimationDrawable) {
			((AnimationDrawable) voiceIcon.getDrawable()).stop();
		}
		voiceIcon.setImageResource(message.direct == EMMessage.Direct.RECEIVE ? R.drawable.chatfrom_voice_playing
				: R.drawable.chatto_voice_playing);
		// player is null after a failed prepare or an earlier stop, so stop can run twice without
		// harm, as when completion is followed by a click.
		if (player != null) {
			player.stop();
			player.release();
			player = null;
		}
		isPlaying = false;
		instance = null;
		if (activity instanceof ChatActivity) {
			((ChatActivity) activity).playMsgId = null;
		}
		// Redraws all rows so each row shows its icon, listened state and playMsgId correctly.
		adapter.notifyDataSetChanged();
	}
}
