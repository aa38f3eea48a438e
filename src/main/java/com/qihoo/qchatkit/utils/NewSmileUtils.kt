/*
 * Finds bracketed emoji tokens such as "[酷]" in text and turns each one into a drawable resource
 * id. The tokens are declared three times: as constants, in strList, and as keys of map, which
 * pairs each token with its drawable. A typical caller runs getSmileStrList to pull candidate
 * tokens out of a message, then asks getSmileResId for each one and gets a drawable id, or -1 when
 * the token is unknown. hasSmile is a separate yes/no check that scans strList rather than using
 * the regex or the map. All state is read-only and is built once, when the object is first used,
 * so the methods can be called in any order.
 */
package com.qihoo.qchatkit.utils

import com.qihoo.qchatkit.R

/**
 * Being a Kotlin object, it holds a single shared instance; its lists and map are created on first
 * access and never change afterwards.
 */
object NewSmileUtils {
    /**
     * Each constant's name matches the drawable that map gives for its token. For example,
     * live_emoji_bianbian is "[小太阳]", and map sends "[小太阳]" to R.drawable.live_emoji_bianbian.
     */
    const val live_emoji_666 = "[666]"
    const val live_emoji_aixin = "[爱心]"
    const val live_emoji_baiyan = "[翻白眼]"
    const val live_emoji_baoquan = "[cpdd]"
    const val live_emoji_bianbian = "[小太阳]"
    const val live_emoji_bishi = "[鄙视]"
    const val live_emoji_bixin = "[比心]"
    const val live_emoji_bizui = "[闭嘴]"
    const val live_emoji_bukaixin = "[不开心]"
    const val live_emoji_bushuang = "[如花]"
    const val live_emoji_caidao = "[送花]"
    const val live_emoji_chanzui = "[wink]"
    const val live_emoji_chigua = "[吃瓜]"
    const val live_emoji_ciya = "[假笑]"
    const val live_emoji_dahan = "[无聊]"
    const val live_emoji_daku = "[可怜]"
    const val live_emoji_dangao = "[奶茶]"
    const val live_emoji_daxiao = "[呲牙]"
    const val live_emoji_deyi = "[得意]"
    const val live_emoji_diaoxie = "[酸]"
    const val live_emoji_emo = "[微笑]"
    const val live_emoji_fadai = "[发呆]"
    const val live_emoji_fahuo = "[发火]"
    const val live_emoji_fan = "[OK]"
    const val live_emoji_fendou = "[加油]"
    const val live_emoji_fengle = "[吓]"
    const val live_emoji_ganmao = "[生病]"
    const val live_emoji_gouying = "[给力]"
    const val live_emoji_guzhang = "[腼腆]"
    const val live_emoji_haixiu = "[害羞]"
    const val live_emoji_han = "[数钱]"
    const val live_emoji_hanxiao = "[憨笑]"
    const val live_emoji_haqian = "[头疼]"
    const val live_emoji_heiha = "[嘿哈]"
    const val live_emoji_huachi = "[花痴]"
    const val live_emoji_huaixiao = "[阴险]"
    const val live_emoji_huaji = "[滑稽]"
    const val live_emoji_ic = "[完美]"
    const val live_emoji_jingkong = "[惊恐]"
    const val live_emoji_jingya = "[惊讶]"
    const val live_emoji_jiong = "[看不见]"
    const val live_emoji_kafei = "[弱]"
    const val live_emoji_kaiche = "[开车]"
    const val live_emoji_koubi = "[大叔]"
    const val live_emoji_ku = "[酷]"
    const val live_emoji_kuaikule = "[送钞票]"
    const val live_emoji_kulou = "[衰]"
    const val live_emoji_lanqiu = "[强]"
    const val live_emoji_liubixue = "[流鼻血]"
    const val live_emoji_liuhan = "[流汗]"
    const val live_emoji_liulei = "[大哭]"
    const val live_emoji_lvmaozi = "[绿帽子]"
    const val live_emoji_maomi = "[小丑]"
    const val live_emoji_meigui = "[抱拳]"
    const val live_emoji_meishuixing = "[喝咖啡]"
    const val live_emoji_ok = "[小姐姐]"
    const val live_emoji_piezui = "[撇嘴]"
    const val live_emoji_pijiu = "[胜利]"
    const val live_emoji_qiang = "[可]"
    const val live_emoji_qiaoda = "[同情]"
    const val live_emoji_qiguai = "[好奇]"
    const val live_emoji_qinqin = "[亲亲]"
    const val live_emoji_qiqiu = "[祈求]"
    const val live_emoji_quantou = "[芜湖]"
    const val live_emoji_ruo = "[+1]"
    const val live_emoji_shandian = "[礼花]"
    const val live_emoji_shehui = "[社会]"
    const val live_emoji_shengli = "[难]"
    const val live_emoji_shengqi = "[生气]"
    /**
     * This token is the same as live_emoji_jingya's. Since map has a single "[惊讶]" key, this token
     * resolves to R.drawable.live_emoji_jingya.
     */
    const val live_emoji_shuai = "[惊讶]"
    const val live_emoji_shuijiao = "[睡觉]"
    const val live_emoji_taiyang = "[秀]"
    const val live_emoji_tanshou = "[摊手]"
    const val live_emoji_touxiao = "[偷笑]"
    const val live_emoji_tu = "[吐]"
    const val live_emoji_tushe = "[舔屏]"
    const val live_emoji_weiqu = "[求求了]"
    const val live_emoji_weixiao = "[逗你玩]"
    const val live_emoji_woshou = "[尬]"
    const val live_emoji_xiaoku = "[笑哭]"
    const val live_emoji_xigua = "[枯萎]"
    const val live_emoji_xinsui = "[心碎]"
    const val live_emoji_xiong = "[厉害]"
    const val live_emoji_xu = "[嘘]"
    const val live_emoji_youhengheng = "[看手机]"
    const val live_emoji_youxian = "[悠闲]"
    const val live_emoji_yueliang = "[6飞]"
    const val live_emoji_yukuai = "[崇拜]"
    const val live_emoji_yun = "[晕]"
    const val live_emoji_zaijian = "[再见]"
    const val live_emoji_zhadan = "[星星]"
    const val live_emoji_zhaoyizhao = "[找一找]"
    const val live_emoji_zhaxin = "[扎心]"
    const val live_emoji_zhouma = "[咒骂]"
    const val live_emoji_zhuakuang = "[问号脸]"
    const val live_emoji_zhutou = "[拳头]"
    const val live_emoji_zuichun = "[嘴唇]"
    const val live_emoji_zuohengheng = "[滚]"
    const val live_emoji_zuqiu = "[去污粉]"

    /**
     * This is the list hasSmile scans; getSmileResId does not use it. A token added only to map
     * will still resolve to an id, but hasSmile will not detect it until it is also added here.
     * "[惊讶]" appears twice, which only makes hasSmile test that token twice.
     */
    private val strList =
        listOf(
            "[流鼻血]",
            "[悠闲]",
            "[酷]",
            "[生气]",
            "[逗你玩]",
            "[嘿哈]",
            "[偷笑]",
            "[滑稽]",
            "[开车]",
            "[得意]",
            "[吃瓜]",
            "[绿帽子]",
            "[鄙视]",
            "[花痴]",
            "[社会]",
            "[摊手]",
            "[吐]",
            "[惊讶]",
            "[笑哭]",
            "[害羞]",
            "[找一找]",
            "[扎心]",
            "[比心]",
            "[666]",
            "[撇嘴]",
            "[发呆]",
            "[可怜]",
            "[闭嘴]",
            "[睡觉]",
            "[大哭]",
            "[无聊]",
            "[发火]",
            "[舔屏]",
            "[呲牙]",
            "[看不见]",
            "[不开心]",
            "[厉害]",
            "[数钱]",
            "[问号脸]",
            "[崇拜]",
            "[翻白眼]",
            "[如花]",
            "[wink]",
            "[喝咖啡]",
            "[惊恐]",
            "[流汗]",
            "[憨笑]",
            "[加油]",
            "[咒骂]",
            "[好奇]",
            "[嘘]",
            "[晕]",
            "[吓]",
            "[惊讶]",
            "[同情]",
            "[再见]",
            "[衰]",
            "[大叔]",
            "[腼腆]",
            "[假笑]",
            "[滚]",
            "[看手机]",
            "[头疼]",
            "[求求了]",
            "[送钞票]",
            "[阴险]",
            "[亲亲]",
            "[祈求]",
            "[微笑]",
            "[生病]",
            "[小丑]",
            "[完美]",
            "[送花]",
            "[枯萎]",
            "[胜利]",
            "[强]",
            "[弱]",
            "[OK]",
            "[拳头]",
            "[抱拳]",
            "[酸]",
            "[嘴唇]",
            "[爱心]",
            "[心碎]",
            "[奶茶]",
            "[星星]",
            "[礼花]",
            "[去污粉]",
            "[小太阳]",
            "[6飞]",
            "[秀]",
            "[可]",
            "[+1]",
            "[尬]",
            "[难]",
            "[cpdd]",
            "[给力]",
            "[芜湖]",
            "[小姐姐]"
        )

    /**
     * Maps each token to its drawable. With mapOf, a repeated key keeps its last pair. "[惊讶]" is
     * listed twice, but both pairs point to live_emoji_jingya, so lookups give the same result
     * either way. Keys match exactly and are case-sensitive, so "[ok]" does not find the "[OK]"
     * entry.
     */
    private val map =
        mapOf(
            "[流鼻血]" to R.drawable.live_emoji_liubixue,
            "[悠闲]" to R.drawable.live_emoji_youxian,
            "[酷]" to R.drawable.live_emoji_ku,
            "[生气]" to R.drawable.live_emoji_shengqi,
            "[逗你玩]" to R.drawable.live_emoji_weixiao,
            "[嘿哈]" to R.drawable.live_emoji_heiha,
            "[偷笑]" to R.drawable.live_emoji_touxiao,
            "[滑稽]" to R.drawable.live_emoji_huaji,
            "[开车]" to R.drawable.live_emoji_kaiche,
            "[得意]" to R.drawable.live_emoji_deyi,
            "[吃瓜]" to R.drawable.live_emoji_chigua,
            "[绿帽子]" to R.drawable.live_emoji_lvmaozi,
            "[鄙视]" to R.drawable.live_emoji_bishi,
            "[花痴]" to R.drawable.live_emoji_huachi,
            "[社会]" to R.drawable.live_emoji_shehui,
            "[摊手]" to R.drawable.live_emoji_tanshou,
            "[吐]" to R.drawable.live_emoji_tu,
            "[惊讶]" to R.drawable.live_emoji_jingya,
            "[笑哭]" to R.drawable.live_emoji_xiaoku,
            "[害羞]" to R.drawable.live_emoji_haixiu,
            "[找一找]" to R.drawable.live_emoji_zhaoyizhao,
            "[扎心]" to R.drawable.live_emoji_zhaxin,
            "[比心]" to R.drawable.live_emoji_bixin,
            "[666]" to R.drawable.live_emoji_666,
            "[撇嘴]" to R.drawable.live_emoji_piezui,
            "[发呆]" to R.drawable.live_emoji_fadai,
            "[可怜]" to R.drawable.live_emoji_daku,
            "[闭嘴]" to R.drawable.live_emoji_bizui,
            "[睡觉]" to R.drawable.live_emoji_shuijiao,
            "[大哭]" to R.drawable.live_emoji_liulei,
            "[无聊]" to R.drawable.live_emoji_dahan,
            "[发火]" to R.drawable.live_emoji_fahuo,
            "[舔屏]" to R.drawable.live_emoji_tushe,
            "[呲牙]" to R.drawable.live_emoji_daxiao,
            "[看不见]" to R.drawable.live_emoji_jiong,
            "[不开心]" to R.drawable.live_emoji_bukaixin,
            "[厉害]" to R.drawable.live_emoji_xiong,
            "[数钱]" to R.drawable.live_emoji_han,
            "[问号脸]" to R.drawable.live_emoji_zhuakuang,
            "[崇拜]" to R.drawable.live_emoji_yukuai,
            "[翻白眼]" to R.drawable.live_emoji_baiyan,
            "[如花]" to R.drawable.live_emoji_bushuang,
            "[wink]" to R.drawable.live_emoji_chanzui,
            "[喝咖啡]" to R.drawable.live_emoji_meishuixing,
            "[惊恐]" to R.drawable.live_emoji_jingkong,
            "[流汗]" to R.drawable.live_emoji_liuhan,
            "[憨笑]" to R.drawable.live_emoji_hanxiao,
            "[加油]" to R.drawable.live_emoji_fendou,
            "[咒骂]" to R.drawable.live_emoji_zhouma,
            "[好奇]" to R.drawable.live_emoji_qiguai,
            "[嘘]" to R.drawable.live_emoji_xu,
            "[晕]" to R.drawable.live_emoji_yun,
            "[吓]" to R.drawable.live_emoji_fengle,
            "[惊讶]" to R.drawable.live_emoji_jingya,
            "[同情]" to R.drawable.live_emoji_qiaoda,
            "[再见]" to R.drawable.live_emoji_zaijian,
            "[衰]" to R.drawable.live_emoji_kulou,
            "[大叔]" to R.drawable.live_emoji_koubi,
            "[腼腆]" to R.drawable.live_emoji_guzhang,
            "[假笑]" to R.drawable.live_emoji_ciya,
            "[滚]" to R.drawable.live_emoji_zuohengheng,
            "[看手机]" to R.drawable.live_emoji_youhengheng,
            "[头疼]" to R.drawable.live_emoji_haqian,
            "[求求了]" to R.drawable.live_emoji_weiqu,
            "[送钞票]" to R.drawable.live_emoji_kuaikule,
            "[阴险]" to R.drawable.live_emoji_huaixiao,
            "[亲亲]" to R.drawable.live_emoji_qinqin,
            "[祈求]" to R.drawable.live_emoji_qiqiu,
            "[微笑]" to R.drawable.live_emoji_emo,
            "[生病]" to R.drawable.live_emoji_ganmao,
            "[小丑]" to R.drawable.live_emoji_maomi,
            "[完美]" to R.drawable.live_emoji_ic,
            "[送花]" to R.drawable.live_emoji_caidao,
            "[枯萎]" to R.drawable.live_emoji_xigua,
            "[胜利]" to R.drawable.live_emoji_pijiu,
            "[强]" to R.drawable.live_emoji_lanqiu,
            "[弱]" to R.drawable.live_emoji_kafei,
            "[OK]" to R.drawable.live_emoji_fan,
            "[拳头]" to R.drawable.live_emoji_zhutou,
            "[抱拳]" to R.drawable.live_emoji_meigui,
            "[酸]" to R.drawable.live_emoji_diaoxie,
            "[嘴唇]" to R.drawable.live_emoji_zuichun,
            "[爱心]" to R.drawable.live_emoji_aixin,
            "[心碎]" to R.drawable.live_emoji_xinsui,
            "[奶茶]" to R.drawable.live_emoji_dangao,
            "[星星]" to R.drawable.live_emoji_zhadan,
            "[礼花]" to R.drawable.live_emoji_shandian,
            "[去污粉]" to R.drawable.live_emoji_zuqiu,
            "[小太阳]" to R.drawable.live_emoji_bianbian,
            "[6飞]" to R.drawable.live_emoji_yueliang,
            "[秀]" to R.drawable.live_emoji_taiyang,
            "[可]" to R.drawable.live_emoji_qiang,
            "[+1]" to R.drawable.live_emoji_ruo,
            "[尬]" to R.drawable.live_emoji_woshou,
            "[难]" to R.drawable.live_emoji_shengli,
            "[cpdd]" to R.drawable.live_emoji_baoquan,
            "[给力]" to R.drawable.live_emoji_gouying,
            "[芜湖]" to R.drawable.live_emoji_quantou,
            "[小姐姐]" to R.drawable.live_emoji_ok
        )

    /**
     * Matches "[", then one or more non-whitespace characters, then "]". The lazy +? ends each
     * match at the first "]", so "a[酷][吐]" yields "[酷]" and "[吐]" instead of one long "[酷][吐]".
     * "[]" and "[a b]" never match. The pattern accepts any bracketed word, not just known tokens.
     */
    private val emojiRegex = "\\[\\S+?\\]".toRegex()

    /**
     * Returns the same compiled Regex on every call. Callers can use it to find or split tokens
     * themselves, matching exactly what getSmileStrList extracts.
     */
    fun getEmojiRegex(): Regex {
        return emojiRegex
    }

    /**
     * Returns -1 when there is no drawable for the key, so callers must check for -1 before using
     * the result as a resource id.
     */
    fun getSmileResId(key: String): Int {
        // An empty key returns -1 here, before the map lookup. The map has no empty key anyway, so
        // the result matches what the lookup would give.
        if (key.isEmpty()) return -1
        // A key missing from map makes the lookup return null, and the elvis turns that into -1.
        // For example, "[酷]" gives R.drawable.live_emoji_ku, while "[abc]" gives -1.
        return map[key] ?: -1
    }

    /**
     * Returns every regex match in left-to-right order, including repeats and unknown words.
     * "x[酷]y[酷][abc]" returns "[酷]", "[酷]" and "[abc]". Text with no match returns an empty list.
     */
    fun getSmileStrList(text: String): List<String> {
        // findAll produces a lazy sequence, and toList collects it. Because each search starts at
        // the leftmost "[", "[[酷]" yields the single match "[[酷]", which getSmileResId then
        // rejects with -1.
        return emojiRegex.findAll(text)
            .map { it.value }
            .toList()
    }

    /**
     * Returns true as soon as any token from strList appears anywhere in msg as a plain substring.
     * Unlike the regex, this also finds tokens buried inside other brackets: "[[酷]" contains "[酷]"
     * and so returns true.
     */
    fun hasSmile(msg: String): Boolean {
        // Each token is tested in list order with a full contains search of msg. The cost grows
        // with the number of tokens times the length of msg.
        strList.forEach {
            // The return inside forEach exits hasSmile itself, not just the lambda, so the scan
            // stops at the first hit.
            if (msg.contains(it)) {
                return true
            }
        }
        // Reached only when no token matched, which includes an empty msg.
        return false
    }
}
