/*
 * Reads a QR code from a still bitmap and acts on its text. decodeToText runs decodeWithFallbacks,
 * which calls decodeBitmap on the whole image, then on scaled copies and a series of crops, until
 * one attempt returns a Result. fixCharset then re-decodes text that ISO-8859-1 can encode as
 * GB2312. decodeWithCallback passes the resulting text to a ScanCallback. ScanResultHandler, the
 * implementation here, matches that text against course-share, teacher-share and group-join paths
 * or a web link, then opens a screen, checks with the server first, or shows an unrecognised-code
 * dialog.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;

import com.galravo.enjoystudy.activity.teacher.CourseReportActivity;
import com.galravo.enjoystudy.base.BaseActivity;
import com.galravo.enjoystudy.utils.BitmapUtil;
import com.galravo.enjoystudy.vo.GroupBriefInfoVO;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.GlobalHistogramBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.util.Hashtable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 二维码工具类
 */
public class QrCodeUtil {

    /**
     * With a null callback no decoding is done at all; otherwise the callback always receives a
     * string, empty when nothing decoded.
     */
    public static void decodeWithCallback(Bitmap scanBitmap, ScanCallback callback) {
        if(callback != null) {
            callback.onScanned(decodeToText(scanBitmap));
        }
    }

    public static interface ScanCallback {
        public void onScanned(String text);
    }

    /**
     * Never returns null: a failed decode yields an empty string, which ScanResultHandler treats
     * as unrecognised text.
     */
    public static String decodeToText(Bitmap scanBitmap) {
        String rtnText = "";
        Result result = decodeWithFallbacks(scanBitmap);
        if(result==null) {
            rtnText = "";
        }else {
            rtnText = fixCharset(result.toString());
        }
        return rtnText;
    }

    /**
     * Makes one decode attempt and reports every expected failure as null, including not-found,
     * checksum and format errors and running out of memory. Callers rely on that null to move to
     * the next fallback. A null bitmap also gives null.
     */
    private static Result decodeBitmap(Bitmap scanBitmap) {
        if(scanBitmap!=null) {
            Hashtable<DecodeHintType, String> hints = new Hashtable<DecodeHintType, String>();
            hints.put(DecodeHintType.CHARACTER_SET, "utf-8");//可以指定编码方式
            try {
                BitmapLuminanceSource source = new BitmapLuminanceSource(scanBitmap);

                // The bitmap's luminance is binarized with a single global histogram threshold
                // before the QR reader sees it.
                BinaryBitmap binaryImage = new BinaryBitmap(new GlobalHistogramBinarizer(source));

                QRCodeReader reader = new QRCodeReader();
                return reader.decode(binaryImage, hints);

            } catch (OutOfMemoryError e1) {
                e1.printStackTrace();

            } catch (NotFoundException e1) {
                e1.printStackTrace();
            } catch (ChecksumException e1) {
                e1.printStackTrace();
            } catch (FormatException e1) {
                e1.printStackTrace();
            }
        }
        return null;
    }

    // 依次尝试：原图、缩放、固定区域裁剪、逐步裁边、分段后再缩放
    private static Result decodeWithFallbacks(Bitmap originBitmap) {
        // Every stage runs only while result is still null, so the first successful attempt ends
        // the search. A null originBitmap, or the failure of every stage, gives null.
        Result result = null;

        if(originBitmap!=null) {

            result = decodeBitmap(originBitmap);
            LogUtil2.debug("###","origin-->result="+result);
            // times 1 to 9 gives scales 0.9, 0.8 and so on down to 0.1. For example, with times=3
            // the scale is 0.7, so a 1000-pixel-wide image is tried at about 700 pixels.
            for(int times=1;result==null && times<=9;times++) {
                float scale = (float)(1.0-0.1*times);
                if(scale>0.0f) {
                    result = decodeBitmap(BitmapUtil.scaleBitmap(originBitmap,scale));
                }
                LogUtil2.debug("###","scale-->times="+times+",result="+result);
            }

            // These crop rectangles are reused by every stage below. All values use integer
            // division, so they truncate.
            int x,y,w,h;
            int width = originBitmap.getWidth();
            int height = originBitmap.getHeight();

            if(result==null) {
                // Example with width 720 and height 1280: x=120, y=493, w=480, h=1280-493-191=596.
                // That keeps the middle two thirds horizontally, from about 39% of the height down
                // to 15% above the bottom.
                x = width*1/6;
                y = height*180/467;//课程分享图中二维码所在区域
                w = width-x*2;
                h = height-y-height*70/467;

                LogUtil2.debug("###","x="+x+",y="+y+",w="+w+",h="+h);

                Bitmap newScanBitmap = Bitmap.createBitmap(originBitmap,x,y,w,h);
                result = decodeBitmap(newScanBitmap);
                LogUtil2.debug("###","classCourse-->result="+result);

            }
            if(result==null) {
                // Example with width 720 and height 1280: x=100, y=356, w=520, h=1280-356-219=705.
                x = width*5/36;
                y = height*130/467;//群组分享图中二维码所在区域
                w = width-x*2;
                h = height-y-height*80/467;

                LogUtil2.debug("###","x="+x+",y="+y+",w="+w+",h="+h);

                Bitmap newScanBitmap = Bitmap.createBitmap(originBitmap,x,y,w,h);
                result = decodeBitmap(newScanBitmap);
                LogUtil2.debug("###","group-->result="+result);

            }
            // This stage trims times/20 of each side per pass. For width 720, times=1 gives x=36
            // and w=648, and times=9 gives x=324 and w=72.
            for(int times=1;result==null && times<=9;times++) {

                x = width*times/20;
                y = height*times/20;
                w = width-x*2;
                h = height-y*2;

                LogUtil2.debug("###","x="+x+",y="+y+",w="+w+",h="+h+",times="+times);

                // Skips a pass when the image is so small that a margin truncates to zero. For
                // example, a width of 10 makes x 0 when times=1.
                if(x>0 && y>0 && w>0 && h>0) {
                    result = decodeBitmap(Bitmap.createBitmap(originBitmap, x, y, w, h));
                }
                LogUtil2.debug("###", "cut-->times=" + times + ",result=" + result);

            }

            // This stage splits the image into 2, 3 and then 4 full-width horizontal bands of
            // equal height, trying each band as is and then scaled from 0.9 down to 0.1. For
            // example, with height 1280 and number=3, the bands start at y=0, 426 and 853, each
            // 426 pixels tall.
            if(result==null) {
                int MAX_NUMBER = 4;

                for(int number=2;number<=MAX_NUMBER;number++) {
                    for(int i=1;i<=number;i++) {

                        x = 0;
                        y = ((i-1)*height/number);
                        w = width;
                        h = height/number;

                        LogUtil2.debug("###", "width=" + width + ",height=" + height + ",i=" + i + ",number=" + number);
                        LogUtil2.debug("###","x="+x+",y="+y+",w="+w+",h="+h);

                        Bitmap tmpBitmap = Bitmap.createBitmap(originBitmap, x, y, w, h);
                        result = decodeBitmap(tmpBitmap);
                        LogUtil2.debug("###", "cut&scale-->number=" + number + ",i=" + i + ",result=" + result);
                        if(result==null) {
                            for(int times=1;result==null && times<=9;times++) {
                                float scale = (float)(1.0-0.1*times);
                                if(scale>0.0f) {
                                    result = decodeBitmap(BitmapUtil.scaleBitmap(tmpBitmap,scale));
                                }
                                LogUtil2.debug("###", "cut&scale-->number=" + number + ",i="+i+",times="+times+",scale="+scale+",result=" + result);
                                // This break ends the scale loop; the checks at the next two
                                // breaks carry the success out through the band loop and the count
                                // loop.
                                if(result!=null) {
                                    break;
                                }
                            }
                        }
                        if(result!=null) {
                            break;
                        }
                    }

                    if(result!=null) {
                        return result;
                    }
                }
            }

        }

        // Reached with the last attempt's outcome, which is null when no stage decoded anything.
        return result;
    }


    // 能按 ISO-8859-1 编码的文本按 GB2312 重新解码
    private static String fixCharset(String str) {
        // Any text that fits in ISO-8859-1, including plain ASCII, goes through the GB2312
        // re-decode; ASCII bytes come back unchanged. Other text is kept as is. If an encoding is
        // unsupported, the initial empty string is returned.
        String formart = "";
        try {
            boolean ISO = Charset.forName("ISO-8859-1").newEncoder().canEncode(str);
            if (ISO) {
                formart = new String(str.getBytes("ISO-8859-1"), "GB2312");
                Log.i("###", "ISO8859-1=" + formart);
            } else {
                formart = str;
                Log.i("###", "stringExtra=" + str);
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return formart;
    }

    /**
     * onScanned checks the paths in order and acts only on the first match. It relies on
     * decodeToText never passing null.
     */
    public static class ScanResultHandler implements ScanCallback {
        private BaseActivity activity;

        public ScanResultHandler(BaseActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onScanned(String code) {
            Log.i("###", "DefaultQRCodeInterface-->code=" + code);
            // The "param" query value is decrypted, its "classcourseID=" prefix is stripped and
            // the rest is parsed as a long. Any failure in those steps shows the dialog instead of
            // opening the report.
            if(code.contains("app/share/course/")) {
                //二维码分享
                Intent i1 = new Intent(activity, CourseReportActivity.class);
                String s = StringUtil.getUrlParam(code, "param");
                try {
                    String val = DesDecryptor.decrypt(s);
                    long classCourseID = Long.parseLong(val.replace("classcourseID=", ""));
                    // typeCourse is fixed at 2 for reports opened from a scanned share code.
                    i1.putExtra("typeCourse", 2);
                    i1.putExtra("classCourseID", classCourseID);
                    activity.startActivity(i1);
                    activity.finish();
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showCustomDialog( activity, "提示", "图中二维码无法识别", "", "确定", "", true, null, null );
                }
            }else if(code.contains("app/share/teacher/")) {
                // This follows the same decrypt-and-parse steps, with a "teacherID=" prefix.
                String filedVal = StringUtil.getUrlParam(code, "param");
                long teacherId = 0;
                try {
                    String val = DesDecryptor.decrypt(filedVal);
                    teacherId = Long.parseLong(val.replace("teacherID=", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showCustomDialog( activity, "提示", "图中二维码无法识别", "", "确定", "", true, null, null );
                    // Returning here keeps a request from being sent with the default id 0.
                    return;
                }
                ////////////////查询讲师是否存在的接口/////////////////////////
                activity.showProgressBar();
                RequestNetworkProxy  request =new RequestNetworkProxy(activity);
                final Bundle bundle = activity.getParamsBundle();
                final long finalTeacherId = teacherId;
                // The response reaches this callback tagged with the request code 1001 passed to
                // requestPost below. Any other code is ignored.
                final Handler handler = activity.getDefaultNetworkHandler(true, new ResultCallback(){
                    @Override
                    public void onResult(int flag, String jsonString) {
                        // The progress bar is hidden first, so it disappears on every outcome,
                        // including unparsable JSON.
                        activity.hideProgressBar();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            switch (flag) {
                                case 1001: {
                                    // A status of 200 with data opens the teacher detail screen
                                    // and finishes this activity, unless isOffline is 1, which
                                    // shows a dialog whose button does nothing extra. A status of
                                    // 200 without data does nothing further.
                                    if (jsonObject.optInt("status") == 200) {
                                        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                                        if (dataJsonObject != null) {
                                            int isOffline = dataJsonObject.optInt("isOffline");
                                            if(isOffline==1) {//1表示已下线

                                                DialogUtils.showCustomDialog( activity, "提示", "教师不存在或已下线", "", "知道了", "", true, new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {
                                                        }
                                                    }, null );
                                            }else {
                                                ActivityLauncher.openTeacherDetail(activity, finalTeacherId);
                                                activity.finish();
                                            }
                                        }
                                    } else {
                                        activity.showToast("教师不存在或已下线");
                                        return;
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                String url = activity.host + "/v3/student/teacher/isoffline";
                // The id is added to the shared params bundle after the handler is built but
                // before the request is sent.
                bundle.putString("teacherID", "" + teacherId);
                request.requestPost(url, 1001, bundle, null, handler);
            }else if(code.contains("m.learning.example/group/add")) { //扫群组二维码
                // A user who is not logged in is sent to login, and the code is not decrypted or
                // checked.
                if (!activity.isLogin()) {
                    ActivityLauncher.openLogin(activity);
                    return;
                }

                String filedVal = StringUtil.getUrlParam(code, "param");
                long groupId = 0;
                try {
                    String val = DesDecryptor.decrypt(filedVal);
                    // The group id comes from the decrypted "param" value with its "groupID="
                    // prefix removed.
                    groupId = Long.parseLong(val.replace("groupID=", ""));
                } catch (Exception e) {
                    e.printStackTrace();
                    DialogUtils.showCustomDialog( activity, "提示", "图中二维码无法识别", "", "确定", "", true, null, null );
                    return;
                }

                ////////////////查询群组是否存在的接口/////////////////////////
                activity.showProgressBar();
                RequestNetworkProxy request =new RequestNetworkProxy(activity);
                final Bundle bundle = activity.getParamsBundle();
                final long finalGroupId = groupId;
                final Handler handler = activity.getDefaultNetworkHandler(true, new ResultCallback(){
                    @Override
                    public void onResult(int flag, String jsonString) {
                        activity.hideProgressBar();
                        try {
                            JSONObject jsonObject = new JSONObject(jsonString);
                            switch (flag) {
                                // 102 matches the request code passed to requestPost below.
                                case 102: {
                                    if (jsonObject.optInt("status") == 200) {
                                        JSONObject dataJsonObject = jsonObject.optJSONObject("data");
                                        if (dataJsonObject != null) {
                                            GroupBriefInfoVO groupBriefInfoVO = GroupBriefInfoVO.buildFromJsonObject(dataJsonObject);
                                            if(groupBriefInfoVO!=null && groupBriefInfoVO.groupInfo!=null) {
                                                // For an existing group, a member opens the chat and
                                                // anyone else opens the join-success screen with the
                                                // scanned id. This is the only branch that finishes
                                                // the activity.
                                                if(groupBriefInfoVO.isExisted==1) {//群组是否存在 1存在

                                                    if(groupBriefInfoVO.groupInfo.isGroupUser==1) {//是否群成员 1是

                                                        ActivityLauncher.openGroupChatWithName(activity,""+groupBriefInfoVO.groupInfo.groupId, groupBriefInfoVO.groupInfo.hxGroupId, groupBriefInfoVO.groupInfo.groupName);
                                                    }else {

                                                        ActivityLauncher.openGroupQRCodeSuccess(activity, finalGroupId);
                                                    }

                                                    activity.finish();
                                                    break;
                                                }else {
                                                    // A group that no longer exists only shows a toast
                                                    // and leaves the activity open.
                                                    activity.showToast("群组已解散或不存在");
                                                }
                                            }else {
                                                activity.showToast("群组已解散或不存在");
                                                return;
                                            }

                                        }
                                    } else {
                                        activity.showToast("群组已解散或不存在");
                                        return;
                                    }
                                    break;
                                }
                                default: {
                                    break;
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                });
                bundle.putString("groupID", ""+groupId);
                bundle.putString("ishx", "0");
                String url = activity.host + "/v3/message/groupbriefinfo";
                // This posts the group id and the "ishx" value as form parameters.
                request.requestPost(url, 102, bundle, null, handler);

            }else if(code.startsWith("http://") && !code.contains("weixin") && !code.contains("qq") || code.startsWith("https://") && !code.contains("weixin") && !code.contains("qq")) {
                //二维码分享
                ActivityLauncher.openWebPage(activity, code, "");
                activity.finish();
            }else {
                // This branch is reached by any text that matches none of the paths. That includes
                // the empty string from a failed decode and http or https links containing
                // "weixin" or "qq"; because && binds tighter than ||, both exclusions apply to
                // either scheme.
                DialogUtils.showCustomDialog( activity, "提示", "图中二维码无法识别", "", "确定", "", true, null, null );
            }
        }
    }
}
