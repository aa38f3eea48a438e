/*
 * Static helpers that resolve decoration bitmaps and welcome text for a user. The equipment
 * lookups walk from EquipmentsBean to its activity and then to one item, and ask LaShouBaseManager
 * for the bitmap by that item's id; the other lookups go through VipMemberManager. Each helper
 * returns null, or an empty string for text, when any link in the chain is missing.
 */
package com.bralefen.bean;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.bralefen.bean.equipments.EquipmentsBean;
import com.bralefen.bean.equipments.activity.ActivityBean;
import com.bralefen.bean.equipments.activity.ActivityItemBean;
import com.bralefen.lashou.LaShouBaseManager;
import com.bralefen.vip.VipMemberManager;

public class AuthorBeanHelper {
    private static final String TAG = "AuthorBeanHelper";

    /**
     * Uses the activity's border item; a null bean, activity or border yields null, and a null
     * bitmap from the manager is passed through as is.
     */
    public static Bitmap getBorderBitmap(EquipmentsBean bean) {
        new StringBuilder().append("getBorderBitmap() called with: equipments = [").append(bean).append("]");
        if(bean != null) {
            ActivityBean activityBean = bean.activity;
            if(activityBean != null) {
                ActivityItemBean borderBean = activityBean.border;
                if(borderBean != null) {
                    String borderId = borderBean.id;
                    Bitmap bitmap = LaShouBaseManager.getInstance().getBorderBitmap(borderId);

                    new StringBuilder().append("getBorderBitMap borderId = ").append(borderId).append(" bitmap is Null = ")
                            .append(bitmap == null);

                    return bitmap;
                }
            }
        }
        return null;
    }

    /**
     * Same walk as getBorderBitmap, but reads border_voice instead of border.
     */
    public static Bitmap getBorderBitmapInProom(EquipmentsBean bean) {
        if(bean != null) {
            ActivityBean activityBean = bean.activity;
            if(activityBean != null) {
                ActivityItemBean borderBean = activityBean.border_voice;
                if(borderBean != null) {
                    String borderId = borderBean.id;
                    return LaShouBaseManager.getInstance().getBorderBitmap(borderId);
                }
            }
        }
        return null;
    }

    /**
     * Reads medal_voice and asks LaShouBaseManager for a medal rather than a border.
     */
    public static Bitmap getMedalBitmap(EquipmentsBean bean){
        if(bean != null) {
            ActivityBean activityBean = bean.activity;
            if(activityBean != null) {
                ActivityItemBean borderBean = activityBean.medal_voice;
                if(borderBean != null) {
                    String medalId = borderBean.id;
                    return LaShouBaseManager.getInstance().getMedalBitmap(medalId);
                }
            }
        }
        return null;
    }

    /**
     * Without a bean or a member the result is the empty string. A user for whom isMysteryOnline
     * is true gets the fixed text 闪亮登场; others get the VIP manager's text for getShowGradeCode.
     */
    public static String getMemberWelcomeText(AuchorBean bean){
        String text="";
        if(bean!=null && bean.member!=null){
            if(bean.isMysteryOnline()){
                text="闪亮登场";
            }else{
                text= VipMemberManager.getInstance().getWelcomeText(bean.getShowGradeCode());
            }
        }
        return text;
    }

    /**
     * Unlike the overload above, this one skips the equipment walk and asks VipMemberManager
     * directly; a null or empty id returns null without any lookup.
     */
    public static Bitmap getMedalBitmap(String id){
        if(TextUtils.isEmpty(id)){
            return null;
        }
        return VipMemberManager.getInstance().getMedalBitmap(id);
    }


    /**
     * True when the user holds a noble rank: a noble object whose id is neither empty nor 0.
     */
    public static boolean isNoble(AuchorBean bean) {
        if (bean == null || bean.noble == null) {
            return false;
        }
        String id = bean.noble.id;
        return !TextUtils.isEmpty(id) && !"0".equals(id);
    }
}
