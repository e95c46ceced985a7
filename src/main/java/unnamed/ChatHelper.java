/*
 * Ties one ChatActivity to chat helpers. The constructor loads the group binding map from
 * preferences and registers a receiver that shows a bonus dialog for course-comment reward
 * broadcasts. saveBindings writes the map back and unregisters that receiver, so it must come
 * after construction and run once. collectImageMessages walks the adapter's messages to build a
 * picture list and records the opened picture's position in curImgIndex. The send methods build
 * Easemob messages that carry their payload in the "data" attribute, append them to the activity's
 * conversation and scroll the list to the end.
 */
package unnamed;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.TextUtils;

import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.NormalFileMessageBody;
import com.easemob.chat.TextMessageBody;
import com.galravo.enjoystudy.chat.ChatActivity;
import com.galravo.enjoystudy.vo.CardVO;
import com.galravo.enjoystudy.vo.CourseEvaluationResultVO;
import com.galravo.enjoystudy.vo.MessageVO;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChatHelper {
    ChatActivity chatActivity;
    /**
     * Position of the picture that matched the requested URL, within the list last returned by
     * collectImageMessages; it is left unchanged when nothing matches.
     */
    int curImgIndex;

    //值的格式为 “下标:名称”
    public HashMap<Integer, String> groupBindNames;
    public ArrayList<String> nameList;
    /**
     * Registered in the constructor and unregistered in saveBindings, so it is active only between
     * those two calls.
     */
    private BroadcastReceiver rewardReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && "intent.action.receiver.bonus.course.comment.chat".equals(intent.getAction())) {
                String dataJson = intent.getStringExtra("json");
                if (!TextUtils.isEmpty(dataJson)) {
                    try {
                        JSONObject dataObj = new JSONObject(dataJson);
                        CourseEvaluationResultVO courseEvaluationResultVO = CourseEvaluationResultVO.buildBeanFromJSon(dataObj);
                        // The dialog appears only when the parsed result has showReward equal to
                        // 1. A null result, any other value or malformed JSON (only printed) shows
                        // nothing.
                        if (courseEvaluationResultVO != null && courseEvaluationResultVO.showReward == 1) {
                            DialogUtils.showBonusDialog(chatActivity, courseEvaluationResultVO);
                        }
                    } catch (JSONException e) {

                        e.printStackTrace();
                    }
                }
            }
        }
    };

    public ChatHelper(ChatActivity context) {
        this.chatActivity = context;
        // When nothing can be deserialized, an empty insertion-ordered map is put in place so the
        // lookups below do not start from null.
        groupBindNames = MapSerializer.deserialize(PrefsUtils.getCircleString(chatActivity, "GROUP_BIND_NAME_KEY"));
        nameList = new ArrayList<>();
        if (groupBindNames == null)
            groupBindNames = new LinkedHashMap<Integer, String>();

        context.registerReceiver(rewardReceiver, new IntentFilter("intent.action.receiver.bonus.course.comment.chat"));
    }

    /**
     * Reads the number before the first colon of the bound value, e.g. "3:Math" gives 3. A missing
     * key, or a non-numeric prefix such as "x:Math", gives 0.
     */
    public int getGroupIndex(int over) {
        int index;
        try {
            String bound = groupBindNames.get(over);
            index = bound == null ? 0 : Integer.parseInt(bound.split(":")[0]);
        } catch (NumberFormatException e) {
            index = 0;
            e.printStackTrace();
        }
        return index;
    }

    /**
     * Adds, in the map's iteration order, the text between the first and second colon of each
     * bound value (the whole rest when there is one colon), e.g. "3:Math" contributes "Math".
     */
    public JSONArray getBoundNames() {
        JSONArray js = new JSONArray();
        StringBuilder sb = new StringBuilder();
        Iterator iter = groupBindNames.entrySet().iterator();
        ArrayList<String> list = new ArrayList<>();
        while (iter.hasNext()) {
            HashMap.Entry entry = (HashMap.Entry) iter.next();
            Object val = entry.getValue();
            js.put(((String) val).split(":")[1]);
        }
        return js;
    }

    public void saveBindings() {
        // Writes under the same key the constructor reads, then unregisters the receiver; Android
        // throws on unregistering a receiver twice, so call this once per instance.
        PrefsUtils.putCircleString(chatActivity, "GROUP_BIND_NAME_KEY", MapSerializer.serialize(groupBindNames));

        chatActivity.unregisterReceiver(rewardReceiver);
    }

    /**
     * Returns null while the adapter does not exist. Only IMAGE messages and FILE messages with
     * the isGIF attribute are kept, in conversation order. Each uses its local path when that file
     * exists and otherwise its remote URL, and curRemoteUrl is compared with whichever was chosen.
     * Example: [text, image A with a local file, GIF file B without one] with curRemoteUrl equal
     * to B's remote URL gives a two-item list and curImgIndex 1.
     */
    public List<MessageVO> collectImageMessages(String curRemoteUrl) {
        List<MessageVO> messageList = null;
        if (chatActivity.chatAdapter == null) {
            return null;
        }
        messageList = new ArrayList<MessageVO>();
        if (chatActivity != null) {
            for (int i = 0; i < chatActivity.chatAdapter.messages.size(); i++) {
                EMMessage msg = chatActivity.chatAdapter.messages.get(i).emMessage;
                MessageVO vo = new MessageVO();
                vo.isGIF = msg.getBooleanAttribute("isGIF", false);
                if (msg.getType() == EMMessage.Type.IMAGE) {
                    ImageMessageBody imb = ((ImageMessageBody) msg.getBody());
                    vo.localUrl = imb.getLocalUrl();
                    vo.remoteUrl = imb.getRemoteUrl();
                    File file = new File(imb.getLocalUrl());
                    if (file.exists()) {
                        vo.picUrl = imb.getLocalUrl();
                        //如果是当前的图片，保存下标
                        messageList.add(vo);
                        if (curRemoteUrl.equals(imb.getLocalUrl())) {
                            curImgIndex = messageList.size() - 1;
                            LogUtil2.debug("ChatHepler", "curRemoteUrl:" + curRemoteUrl + ":" + ("mCurImgIndex:" + curImgIndex));
                        }
                    } else {
                        vo.picUrl = imb.getRemoteUrl();

                        messageList.add(vo);
                        if (curRemoteUrl.equals(imb.getRemoteUrl())) {
                            curImgIndex = messageList.size() - 1;
                            LogUtil2.debug("ChatHepler", "getRemoteUrl:curRemoteUrl:" + curRemoteUrl + ":" + ("mCurImgIndex:" + curImgIndex));
                        }
                    }
                } else if (msg.getType() == EMMessage.Type.FILE) {
                    // Non-GIF file messages are skipped entirely, so they take no slot in the
                    // index count.
                    if (vo.isGIF) {
                        NormalFileMessageBody fileMessageBody = (NormalFileMessageBody) msg.getBody();
                        vo.localUrl = fileMessageBody.getLocalUrl();
                        vo.remoteUrl = fileMessageBody.getRemoteUrl();
                        File file = new File(fileMessageBody.getLocalUrl());
                        if (file.exists()) {
                            vo.picUrl = fileMessageBody.getLocalUrl();
                            //如果是当前的图片，保存下标
                            messageList.add(vo);
                            if (curRemoteUrl.equals(fileMessageBody.getLocalUrl())) {
                                curImgIndex = messageList.size() - 1;
                                LogUtil2.debug("ChatHepler", "curRemoteUrl:" + curRemoteUrl + ":" + ("mCurImgIndex:" + curImgIndex));
                            }
                        } else {
                            vo.picUrl = fileMessageBody.getRemoteUrl();
                            messageList.add(vo);

                            if (curRemoteUrl.equals(fileMessageBody.getRemoteUrl())) {
                                curImgIndex = messageList.size() - 1;
                                LogUtil2.debug("ChatHepler", "getRemoteUrl:curRemoteUrl:" + curRemoteUrl + ":" + ("mCurImgIndex:" + curImgIndex));
                            }
                        }
                    }
                }
            }
        }

        return messageList;
    }


    /**
     * A card goes out as an IMAGE message: the card image file is the body and the card's chat
     * JSON is in the "data" attribute. A null card or activity does nothing.
     */
    public void sendCardMessage(CardVO cardVO) {
        if (cardVO == null || chatActivity == null) {
            return;
        }

        String to = chatActivity.chatTarget;
        // 创建一个图片消息
        EMMessage message = EMMessage.createSendMessage(EMMessage.Type.IMAGE);
        // chatType 2 marks a group conversation; any other value keeps the default single-chat
        // type.
        if (chatActivity.chatType == 2)
            message.setChatType(EMMessage.ChatType.GroupChat);
        message.setAttribute("data", cardVO.toChatJson());
        message.setReceipt(to);
        ImageMessageBody body = new ImageMessageBody(new File(cardVO.cardImgUrl));

        message.addBody(body);
        chatActivity.conversation.addMessage(message);

        chatActivity.refreshMessages(true);
        chatActivity.messageListView.setSelection(chatActivity.messageListView.getCount() - 1);
    }


    /**
     * Null or empty data sends nothing. The body text is empty and the payload travels only in the
     * "data" attribute, which CommonUtils.getMessageDigest reads for TXT messages. Afterwards the
     * input box is cleared and the activity result is set to RESULT_OK.
     */
    public void sendTextMessage(String data) {
        if (chatActivity != null) {
            if (!TextUtils.isEmpty(data)) {
                EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
                if (chatActivity.chatType == 2)
                    message.setChatType(EMMessage.ChatType.GroupChat);
                TextMessageBody txtBody = new TextMessageBody("");
                // 设置消息body
                message.addBody(txtBody);
                message.setAttribute("data", data);
                // 设置接收人
                message.setReceipt(chatActivity.chatTarget);
                // 把消息加入到此会话对象中
                chatActivity.conversation.addMessage(message);
                chatActivity.refreshMessages(true);
                chatActivity.messageListView.setSelection(chatActivity.messageListView.getCount() - 1);
                chatActivity.inputEditText.setText("");
                chatActivity.setResult(chatActivity.RESULT_OK);
            }

        }
    }

    /**
     * Handles both extras of the launching intent in turn: "attrContent" goes through
     * sendTextMessage, which ignores a missing value, and "content" is passed to the activity's
     * own sendText.
     */
    public void processIntentContent() {
        if (chatActivity != null) {
            String attributeData = chatActivity.getIntent().getStringExtra("attrContent");
            sendTextMessage(attributeData);
            String data = chatActivity.getIntent().getStringExtra("content");
            chatActivity.sendText(data);

        }

    }

}
