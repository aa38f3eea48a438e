/*
 * Builds a client-info update request and sends it when run, unless the opening checks stop it. It
 * puts an imei_md5 entry into the request's map, passes that map to ba, adds a space_id entry, and
 * then hands the request to ao.
 */
package com.xiaomi.mipush.sdk;

import android.text.TextUtils;

import com.xiaomi.push.ba;
import com.xiaomi.push.bp;
import com.xiaomi.push.hj;
import com.xiaomi.push.ht;
import com.xiaomi.push.ii;
import com.xiaomi.push.j;
import com.xiaomi.push.m;
import com.xiaomi.push.service.bd;

import java.util.HashMap;

final class ClientInfoUpdateTask implements Runnable {
   @Override
   public void run() {
      // Returns when m.d_5() is true, or when j.d yields null and ba's check is false, so a null
      // j.d result goes on only if that check passes.
      if (m.d_5() || (j.d(MiPushClient.sContext) == null && !ba.a(MiPushClient.sContext).a())) {
         return;
      }

      ii request = new ii();
      request.b(b.a_11(MiPushClient.sContext).a_12());
      request.c(ht.ClientInfoUpdate.a_11);
      request.a(bd.a());
      // The puts below go through request.a_12(), so a map is set here first.
      request.a(new HashMap());
      String imeiMd5 = "";
      String imei = j.d(MiPushClient.sContext);
      if (!TextUtils.isEmpty(imei)) {
         String hash = bp.a(imei);
         StringBuilder hashBuilder = new StringBuilder();
         hashBuilder.append("");
         hashBuilder.append(hash);
         imeiMd5 = hashBuilder.toString();
      }

      String combined = j.f(MiPushClient.sContext);
      // For example, hash "h" and j.f value "x" give "h,x". An empty hash gives an empty result
      // even when j.f is not empty, and then no imei_md5 entry is put.
      if (!TextUtils.isEmpty(imeiMd5) && !TextUtils.isEmpty(combined)) {
         StringBuilder combinedBuilder = new StringBuilder();
         combinedBuilder.append(imeiMd5);
         combinedBuilder.append(",");
         combinedBuilder.append(combined);
         combined = combinedBuilder.toString();
      } else {
         combined = imeiMd5;
      }

      if (!TextUtils.isEmpty(combined)) {
         request.a_12().put("imei_md5", combined);
      }

      ba.a(MiPushClient.sContext).a(request.a_12());
      int spaceId = j.a();
      // A negative value from j.a() leaves space_id out.
      if (spaceId >= 0) {
         request.a_12().put("space_id", Integer.toString(spaceId));
      }

      ao.a(MiPushClient.sContext).a(request, hj.Notification, false, null);
   }
}
