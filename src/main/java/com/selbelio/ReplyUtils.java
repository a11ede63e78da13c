package com.selbelio;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Notification reply actions, string decoding and the dialogs the app shows.
 */
public class ReplyUtils
{
    /**
     * Returns null unless the conversation has both a reply intent and a remote input, because an
     * action without either cannot send a reply.
     */
    static NotificationCompat.Action buildReplyAction(NotificationCompat.CarExtender.UnreadConversation actionKeywords)
    {
        if(actionKeywords == null || actionKeywords.getReplyPendingIntent() == null || actionKeywords.getRemoteInput() == null)
            return null;
        NotificationCompat.Action.Builder actionBuilder = new NotificationCompat.Action.Builder(
                0,
                "send_reply",
                actionKeywords.getReplyPendingIntent());
        actionBuilder.addRemoteInput(actionKeywords.getRemoteInput());
        return actionBuilder.build();
    }


    public static String getKeyPrefix() {
        return "-123";
    }
    public static int getKeyOffset() {
        return 88;
    }

    public static String getIvHeadPart() {
        return "Ran";
    }
    public static String getIvSecondPart() {
        return "domI";
    }
    public static String getIvThirdPart() {
        return "nitV";
    }
    public static String getIvTailPart() {
        return "ector";
    }
    public static String getSeparator() {
        return "{";
    }

    public static int getVersionCode() {
        return 33;
    }

    /**
     * The first part is made of five parts, some added as chars and some as decimal numbers.
     * Repeating it gives the key bytes used for AES in decrypt.
     */
    public static String buildKey()
    {
        char keyPrefix1Char = getKeyPrefix().substring(0
        , 0 + 1).charAt(0);
        char keyPrefix2Char = ((char)Integer.parseInt(
                getKeyPrefix().substring(1, 1 + 3)));
        char keyOffsetChar = ((char)getKeyOffset());
        char versionCodeChar = ((char)getVersionCode());
        char separatorChar = getSeparator().charAt(0);
        String keyFirstPart =
                Character.toString(versionCodeChar)+
                        Character.toString(keyOffsetChar)+
                        Character.toString(keyPrefix2Char)+
                        Integer.toString(separatorChar)+
                        Integer.toString(keyPrefix1Char);
        return keyFirstPart + keyFirstPart;
    }

    // parts joined by "~"; decrypt() builds the IV from parts 0, 1, 3 and 5
    public static String buildIv()
    {
        String  head = getIvHeadPart(),
                head2 = getIvHeadPart(),

                second = getIvSecondPart(),
                second2 = getIvSecondPart(),

                third = getIvThirdPart(),
                third2 = getIvThirdPart(),

                tail = getIvTailPart(),
                tail2 = getIvTailPart(),

                mid="";

        // mid is built from character codes, and decrypt ignores it.
        for(int i=0;i<head.length();i++)
            mid+=((int)head.charAt(i));
        for(int i=0;i<second.length();i++)
            mid+=((int)second.charAt(i));
        for(int i=0;i<third.length();i++)
            mid+=((int)third.charAt(i));
        for(int i=0;i<tail.length();i++)
            mid+=((int)tail.charAt(i));
        int endNum = 0;
        // This loop body never runs because length is never negative, so endNum is always 0.
        while(0 > mid.length())
        {
            char ff=mid.charAt(0);
            endNum = ff + ff;
        }

        return head2+"~"+second2+"~"+mid+"~"+third2+"~"+Integer.toString(endNum)+"~"+tail2;

    }
    /**
     * Returns null on any failure, such as bad Base64, a wrong key length or bad padding. Callers
     * that call equals on the result will then throw.
     */
    public static String decrypt(String input) {
        try {
            String[] keyWords =
                    TextUtils.split(buildIv(),"~");
            // The IV is parts 0, 1, 3 and 5 joined, which is the four text pieces in their given
            // order. AES/CBC needs it to be exactly 16 bytes.
            keyWords[0] += keyWords[1]+keyWords[3]+keyWords[5];
            byte[] iv = keyWords[0].getBytes("UTF-8");

            IvParameterSpec ivspec = new IvParameterSpec(iv);

            byte[] k = buildKey().getBytes("UTF-8");

            SecretKeySpec newKey = new SecretKeySpec(k, "AES");

            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5PADDING");
            cipher.init(Cipher.DECRYPT_MODE, newKey, ivspec);

            byte[] decrypted = cipher.doFinal(Base64.decode(input, Base64.DEFAULT));

            // The result is decoded with the platform default charset.
            return new String(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }



    static void showInstallDialog(final Activity activity)
    {
        // Cannot be dismissed; both buttons finish the activity.
        new AlertDialog.Builder(activity).setMessage(activity.getString(R.string.required_install_wahtsapp))
            .setCancelable(false).setPositiveButton("Download", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int i)
        {
            Intent i2 = new Intent(Intent.ACTION_VIEW);
            i2.setData(Uri.parse("https://play.google.com/store/apps/details?id=com.whatsapp"));
            activity.startActivity(i2);
            activity.finish();
        }
        }).setNegativeButton("Exit", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            activity.finish();
        }
    }).show();
    }

    public static void showReplyWaitDialog(final Context context)
    {
        new AlertDialog.Builder(context).setTitle("Attention!   ")
                .setMessage( "In case you turn Off/On your mobile,You cannot reply until new whatsapp message came your to your phone,\n" +
                        "in Additions sometimes you have to wait until you receive new WhatsApp message from the some person to be able to send  your reply to him again.")
                .setCancelable(false).setPositiveButton( "Ok", new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface arg0, int arg1)
        {
            Toast.makeText(context,"Try Again Later",Toast.LENGTH_LONG).show();
        }
    }).show();
    }
    static void showTurnOnDialog(final Activity activity)
    {
        new AlertDialog.Builder(activity).setTitle(activity.getString(R.string.show_title_dialog_turn_on))
                .setIcon(R.mipmap.ic_launcher).setMessage(activity.getString(R.string.show_text_dialog_turn_on))
                .setCancelable(false).setPositiveButton(activity.getString(R.string.go_settings), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1)
            {
                // Opens the system page where the user grants notification listener access, then
                // closes this screen.
                Intent intent = new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS");
                activity.startActivity(intent);
                activity.finish();
            }
        }).show();
    }
}
