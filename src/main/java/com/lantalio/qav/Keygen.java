/*
 * Builds an identity for a single Android view: a path string from the window root down to the
 * view, the texts found in the view and its non-clickable descendants, and a key joining the page
 * name with that path. The constructor computes the path, the hashed texts and the key in one
 * pass, and it records a row position in idx when the path crosses a list. Unhashed texts,
 * optionally extended with a dialog's title and message, are computed on first request and cached.
 * The static text helpers read a view's text, hint, image URI or content description, and shorten
 * long values with an MD5-based rule.
 */
package com.lantalio.qav;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.lantalio.qav.logger.Timber;
import com.lantalio.qav.uelog.QAVLog;
import com.lantalio.qav.uelog.QavDialogListener;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

/**
 * 更为详细的控件描述
 */
public class Keygen {

    /**
     * These labels are appended after a colon to a compound button's collected text, chosen by its
     * checked state; nothing is appended when no text was found.
     */
    public static final String STATE_UNCHECKED = "取消";
    public static final String STATE_CHECKED = "选中";
    /**
     * Row position in the first list ancestor met while building the path, computed as first
     * visible position plus child index; it stays -1 when there is no list ancestor, unless setIdx
     * sets it.
     */
    public int idx = -1;
    public String xpath;
    public String texts;

    /**
     * The page name (passed through QAVLog.replace) and the path, joined by a colon.
     */
    public String key;

    /**
     * Filled without hashing by getTextsForPM or getTextsByDialogForPM, whichever runs first; an
     * empty result is computed again on the next call.
     */
    private String textsForPM;// 延迟初始化，不一定会有

    private View view;

    /**
     * Set once the innermost list ancestor claims idx, so a list further up the chain cannot
     * overwrite it.
     */
    private boolean hasIdx = false;

    public Keygen(View v) {
        initWithView(v);
    }

    public void setIdx(int idx) {
        this.idx = idx;
    }

    private void initWithView(View v) {
        view = v;

        // The path must exist before the key is built, because the key embeds it.
        xpath = initXPath(v);
        texts = initText(v);

        String pageName = QAVLog.getPageName(v);
        key = QAVLog.replace(pageName) + ":" + xpath;
    }

    /**
     * Unlike texts, this value never goes through hashing, so long labels are kept whole.
     */
    public String getTextsForPM() {
        if (TextUtils.isEmpty(textsForPM)) {
            textsForPM = initText(view,false);
        }
        return textsForPM;
    }

    /**
     * Shares its cache with getTextsForPM, so if that method filled it first, the dialog title and
     * message are not added. Title and message do go through hashing, so any longer than 16
     * characters is shortened. Each is appended after a colon only when non-empty.
     */
    public String getTextsByDialogForPM(QavDialogListener.AlertDialogFinder alertDialogFinder) {
        if (TextUtils.isEmpty(textsForPM)) {
            textsForPM = initText(view,false);

            View titleView = alertDialogFinder.getTitleView();
            View messageView = alertDialogFinder.getMessageView();

            String title = titleView==null ? null : getTextByView(titleView, true);
            String message = messageView==null ? null : getTextByView(messageView, true);

            if(!TextUtils.isEmpty(title)) {
                textsForPM +=":"+title;
            }
            if(!TextUtils.isEmpty(message)) {
                textsForPM +=":"+message;
            }
        }
        return textsForPM;
    }

    /**
     * Walks outward through the ancestors and prepends one segment per level, so the finished
     * string reads from window to view. Moving v up to p at each step makes each segment name the
     * child and its index within its parent.
     */
    private String initXPath(View v) {

        if (v == null) {
            return "";
        }

        List<ViewParent> views = collectViews(v);

        // Cuts the chain at the content container, so the system wrappers above it stay out of the
        // path.
        views = dropSystemWindows(views);

        StringBuilder buffer = new StringBuilder();
        for (int i = 0; i < views.size(); i++) {
            ViewParent p = views.get(i);
            if (!(p instanceof View)) {
                Timber.e("initXPath but found unknown type(%s)",p.getClass().getName());
                // A non-View root (no content container was found) leaves v as the window's view.
                if (i == views.size() - 1) buffer.insert(0, PreloadClass.getDecorName(v));
                continue;
            }
            int index = -1;

            // After trimming, the last entry can be the decor view while v's real parent is the
            // dropped content container. The index is therefore taken from v's actual parent,
            // because indexOfChild on p would give -1.
            if (i == views.size() - 1) {//窗口
                if (v.getParent() instanceof ViewGroup) {
                    index = ((ViewGroup) v.getParent()).indexOfChild(v);
                }
            } else if (p instanceof ViewGroup) {
                index = ((ViewGroup) p).indexOfChild(v);
            }


            // 目的一次遍历拿到两个粒度的位置
            String desc;

            desc = "/" + v.getClass().getSimpleName() + "[";
            // List rows are recycled at changing child positions, so the segment gets '-' and the
            // row number goes to idx. For example, first visible position 10 and child index 2
            // give idx 12 and a segment such as /LinearLayout[-].
            if (!hasIdx && p instanceof AbsListView) {

                hasIdx = true;
                idx = ((AbsListView) p).getFirstVisiblePosition() + index;
                desc += "-";

            } else {
                desc += index;
            }
            desc += "]";

            buffer.insert(0, desc);
            v = (View) p;

            // The window segment is prefixed last, ahead of all view segments.
            if (i == views.size() - 1) {
                buffer.insert(0, PreloadClass.getDecorName((View) p));//然后在前面加上窗口信息
            }

        }

        return buffer.toString();
    }

    private String initText(View v) {
       return initText(v,true);

    }

    /**
     * needHash true, which the constructor uses for texts, shortens long texts; false keeps them
     * whole.
     */
    private String initText(View v,boolean needHash) {
        StringBuilder buffer = new StringBuilder("");
        long startTime = System.currentTimeMillis();
        deepText(v, buffer,false,needHash);
        // The checked state makes the same label differ, e.g. a box's text followed by a colon and
        // the checked or unchecked label.
        if(v instanceof CompoundButton) {//特殊处理checkbox之类控件的状态
            boolean isChecked = ((CompoundButton) v).isChecked();
            if (buffer.length() != 0) {
                buffer.append(":").append(isChecked ? STATE_CHECKED:STATE_UNCHECKED);
            }
        }

        long endTime = System.currentTimeMillis();
        if(QAV.isDebug()) {
            Timber.d("initText waste %d",endTime-startTime);
        }
        return buffer.toString();
    }

    /**
     * The starting view is always entered. Below it, clickable descendants and their whole
     * subtrees are skipped. Only leaf views contribute, in child order, each joined with a colon.
     */
    private void deepText(View v,StringBuilder buffer,boolean isDeep,boolean needHash) {

        if(!isDeep || !v.isClickable()) {
            if (v instanceof ViewGroup) {

                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    deepText(((ViewGroup) v).getChildAt(i), buffer,true,needHash);
                }

            } else {
                String desc = getTextByView(v,needHash);
                if (!TextUtils.isEmpty(desc)) {
                    if (buffer.length() != 0) {
                        buffer.append(":");
                    }
                    buffer.append(desc);
                }
            }
        }

    }


    /**
     * Returns null rather than an empty string when the view has no text. With hashing, a value
     * longer than 16 characters after replacement is cut to 16 characters by getHashWithRules;
     * values of 16 characters or fewer stay as they are.
     */
    public static String getTextByView(View v,boolean needHash) {
        String desc = getTextImmediate(v);

        if (!TextUtils.isEmpty(desc)) {
            desc = QAVLog.replace(desc);
            if(needHash && desc.length() > 16){

                String md5 = getMD5(desc);

                desc = getHashWithRules(v,desc, md5);

            }
        } else {
            desc = null;
        }
        return desc;
    }

    /**
     * Image sources keep only the first 16 hex digits of the MD5. Other texts keep their first 8
     * characters plus the first 8 hex digits, so a 20-character label becomes its 8-character
     * prefix followed by 8 hex digits. 'error' replaces the digest part when md5 is null. desc
     * needs at least 8 characters, which the length check in getTextByView guarantees.
     */
    public static String getHashWithRules(View view, String desc, String md5) {
        if(QAV.isDebug()) {
            Timber.d("view(%s) desc before hash (%s) , md5 (%s)",view.getClass().getSimpleName(),desc,md5);
        }

        if(view instanceof ImageView) {//image使用16位md5
            return  (TextUtils.isEmpty(md5) || md5.length()< 16)? "error": md5.substring(0, 16);
        }

        return desc.substring(0, 8) + ((TextUtils.isEmpty(md5) || md5.length() < 8) ? "error": md5.substring(0,8));
    }

    /**
     * Tries the sources in order and stops at the first non-empty one: text, then hint for a
     * TextView, then the image URI for an ImageView, then the content description.
     */
    public static String getTextImmediate(View v) {
        CharSequence desc = null;
        if (TextUtils.isEmpty(desc) && v instanceof TextView) {
            desc = ((TextView) v).getText();
            if (TextUtils.isEmpty(desc)) {
                desc = ((TextView) v).getHint();
            }
        }

        if (TextUtils.isEmpty(desc) && v instanceof ImageView) {
            desc = PreloadClass.getImageUrl(v);
        }

        if (TextUtils.isEmpty(desc)) {
            desc  = v.getContentDescription();
        }
        return desc == null ? null : desc.toString();
    }

    /**
     * Returns 32 lowercase hex digits, or null when MD5 is unavailable; the bytes come from the
     * platform default charset.
     */
    public static String getMD5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");

            byte[] btInput = md.digest(text.getBytes());


            return byteToHexString(btInput);
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }

    static char hexDigits[] = {'0', '1', '2', '3', '4', '5',
            '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * 把字节byte数组转换成16进制的字符串
     */
    private static String byteToHexString(byte[] b) {
        // Fixed to 16 bytes, the MD5 digest length. Each byte yields two digits, high nibble
        // first, and & 0xf masks off the sign bits that shifting a negative byte leaves behind.
        char[] str = new char[16 * 2];
        int k = 0;
        for (int i = 0; i < 16; i++) {
            byte byte0 = b[i];
            str[k++] = hexDigits[byte0 >>> 4 & 0xf];
            str[k++] = hexDigits[byte0 & 0xf];
        }
        return new String(str);
    }


    /**
     * Lists ancestors from the immediate parent outward; the outermost entry is the window's root
     * parent, which need not be a View.
     */
    private List<ViewParent> collectViews(View v) {
        List<ViewParent> views = new ArrayList<>();
        ViewParent p = v.getParent();
        while (p != null) {

            views.add(p);

            p = p.getParent();
        }
        return views;
    }

    /**
     * Scans from the outer end for the content container. On a match, it returns the entries below
     * it plus the entry second from the end, e.g. [A, B, content, decor, root] gives index 2 and
     * [A, B, decor]. The subList shares storage with views, so the add also inserts into views.
     * With no match, the chain is returned whole.
     */
    private List<ViewParent> dropSystemWindows(List<ViewParent> views) {
        int index = -1;
        int size =  views.size();


        List<ViewParent> subList = views;

        for (int i= size-1;i >= 0;i--) {

            ViewParent p = views.get(i);

            if (!(p instanceof View)) continue;

            int id =((View)p).getId();
            if(id == View.NO_ID) {
                Timber.d("ignore NO_ID view at index (%d)",i);
                continue;
            }

            // Only ids whose package byte is below 2, such as framework ids with package byte 1,
            // are looked up; app ids are skipped.
            if(id >>> 24 >= 2){//只考虑一般系统window
                Timber.d("ignore NO_SYSTEM_ID view at index(%d) , prefix id(%d)",i,id >>> 24);
                continue;
            }

            String idName = null;
            // The lookup can fail for ids that have no resource name; such entries are skipped.
            try {
                idName = ((View) p).getResources().getResourceName(id);
            } catch (Throwable e) {
                Timber.e(e,"error when dropSystemWindows index(%d)",i);
                continue;
            }


            // FIXME: hard code
            if("android:id/content".equals(idName)) {//已经找到了内容window，它之后的window不需要
                index = i;
                Timber.d("found content view , index(%d) ,type(%s)",i,p.getClass().getSimpleName());
                break;
            }

        }

        if(index == -1) {//无法找到真实的内容window
            Timber.d("not found content view");

        }else {//删除下标大于找到的window的viewParent

            subList = views.subList(0,index);
            if(size-2>=0) {
                subList.add(views.get(size-2));
            } else {
                Timber.e("dropSystemWindows found error ");
            }

        }

        return subList;

    }

}
