/*
 * Holds a fixed catalogue of pet emergency topics and turns a user's yes answers into triage
 * advice. Each topic carries a starting urgency, two yes/no warning questions, home-care steps and
 * a checklist for the vet visit. filter narrows the catalogue by category and free text for a
 * picker screen. evaluateTopic then takes the chosen topic and the set of question indices
 * answered yes, and builds a TriageOutcome. No state changes after the object is initialised, so
 * both functions can be called in any order and repeatedly.
 */
package com.ralrorix.petinfohelper.domain

import com.ralrorix.petinfohelper.data.TriageOutcome
import com.ralrorix.petinfohelper.data.TriageQuestion
import com.ralrorix.petinfohelper.data.TriageTopic
import com.ralrorix.petinfohelper.data.TriageUrgency

/**
 * Singleton, so TOPICS is built once on first access and shared by every caller.
 */
object EmergencyTriageEngine {

    /**
     * Catalogue order is the order filter returns results in. The 15 ids are distinct, and every
     * topic has exactly two red-flag questions, so valid yes indices are 0 and 1. Category strings
     * must match exactly for the category filter, so a new topic should reuse an existing spelling
     * such as "中毒急救".
     */
    val TOPICS: List<TriageTopic> = listOf(
        topic(
            id = "vomit",
            title = "频繁呕吐 / 吐黄水",
            category = "消化系统",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.SOON_24H,
            redFlags = listOf(
                TriageQuestion("6 小时内连续呕吐超过 3 次，或呕吐物带血/咖啡渣样？", true, "高频呕吐或吐血提示急性胃肠炎/异物梗阻风险"),
                TriageQuestion("伴随精神极度萎靡、腹部鼓胀或无法喝水？", true, "合并脱水或胃扭转风险，需立即急诊"),
            ),
            homeSteps = listOf("成宠可先暂停喂食 4~6 小时，少量多次提供温水观察", "用手机拍下呕吐物性状、颜色与发生时间"),
            vetPrepChecklist = listOf("携带呕吐物照片", "记录最近 24 小时进食清单与是否接触植物/线绳"),
        ),
        topic(
            id = "toxin_ingest",
            title = "疑似误食巧克力/葡萄/洋葱",
            category = "中毒急救",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.EMERGENCY,
            redFlags = listOf(
                TriageQuestion("误食发生在 2 小时内，或已出现流涎、喘息、步态不稳？", true, "中毒黄金干预期极短，请立刻携带包装赴院"),
                TriageQuestion("误食量为黑巧/可可粉、木糖醇口香糖或百合花？", true, "高毒物质极小剂量即可致器官损伤"),
            ),
            homeSteps = listOf("严禁自行喂盐水或双氧水盲目催吐，避免食道灼伤或误吸", "清理口腔残留物并保留食物外包装核算克重"),
            vetPrepChecklist = listOf("携带误食包装袋/配料表", "估算体重与吞食克数及发生时间"),
        ),
        topic(
            id = "diarrhea",
            title = "急性腹泻 / 拉稀带粘液",
            category = "消化系统",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.HOME_WATCH,
            redFlags = listOf(
                TriageQuestion("粪便呈喷射水样、带鲜血或柏油样黑便？", true, "血便或剧烈水泻易快速脱水，需紧急处理"),
                TriageQuestion("为 4 月龄以下未齐疫苗幼宠，或伴随高烧呕吐？", true, "幼宠需优先排查传染病并及时补液"),
            ),
            homeSteps = listOf("确保洁净饮水供应，可暂停零食与高油罐头", "观察下一餐食欲及排便间隔，记录次数"),
            vetPrepChecklist = listOf("用密封袋或保鲜膜留存新鲜便样（1 小时内最佳）", "记录近期换粮或外出捡食史"),
        ),
        topic(
            id = "urinary_block",
            title = "频繁蹲厕 / 排尿困难或无尿",
            category = "泌尿系统",
            speciesTag = "猫咪高发",
            baseUrgency = TriageUrgency.EMERGENCY,
            redFlags = listOf(
                TriageQuestion("超过 12 小时未见排尿，或反复进出猫砂盆嚎叫仅滴出几滴？", true, "公猫尿闭 24 小时内可危及生命，必须立即急诊"),
                TriageQuestion("尿液明显发红带血丝，或伴随呕吐舔舐生殖器？", true, "提示泌尿道梗阻或急性膀胱炎"),
            ),
            homeSteps = listOf("切勿强行挤压宠物下腹部膀胱，避免膀胱破裂", "立即准备航空箱保温送医"),
            vetPrepChecklist = listOf("记录最后一次正常排尿时间", "记录日常干粮品牌与饮水习惯"),
        ),
        topic(
            id = "breathing",
            title = "呼吸急促 / 张口喘息",
            category = "呼吸循环",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.EMERGENCY,
            redFlags = listOf(
                TriageQuestion("猫咪安静状态下张口呼吸，或牙龈舌头发紫/发白？", true, "缺氧与急性心肺积液危象，需立即吸氧急救"),
                TriageQuestion("安静熟睡时每分钟胸腹起伏持续超过 40 次？", true, "静息呼吸过快提示心肺负荷异常"),
            ),
            homeSteps = listOf("保持通风凉爽，减少一切抱持压迫与环境惊吓", "平稳放入透气航空箱尽快前往有氧舱医院"),
            vetPrepChecklist = listOf("录制 15 秒胸腹起伏视频", "整理既往心脏或哮喘病史"),
        ),
        topic(
            id = "heatstroke",
            title = "高温中暑 / 剧烈喘息流涎",
            category = "环境急救",
            speciesTag = "犬类高发",
            baseUrgency = TriageUrgency.EMERGENCY,
            redFlags = listOf(
                TriageQuestion("体温超过 40℃、步态摇晃、呕吐或意识模糊？", true, "热射病进展极快，降温同时立即送医"),
                TriageQuestion("高温暴晒或闷热车厢停留超过 15 分钟？", true, "需专业静脉补液预防器官衰竭"),
            ),
            homeSteps = listOf("立刻转移至阴凉空调环境，用常温湿毛巾擦拭脚垫、腹股沟与腋下", "禁止直接冰水浇头或冰袋紧贴躯干导致血管骤缩"),
            vetPrepChecklist = listOf("记录暴露高温时长与初始体温", "途中开启车载空调并保持通风"),
        ),
        topic(
            id = "foreign_body",
            title = "吞食线绳 / 塑料 / 骨头异物",
            category = "外伤异物",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.EMERGENCY,
            redFlags = listOf(
                TriageQuestion("出现干呕卡喉、用爪挠嘴、或有线绳露出肛门/口腔？", true, "严禁硬拉线绳，避免切割肠道，立即就医"),
                TriageQuestion("吞入尖锐禽类骨头、电池、磁铁或针状物？", true, "高穿孔与化学灼伤风险，需影像定位"),
            ),
            homeSteps = listOf("绝对不要拉扯露出的毛线或塑料袋", "禁食禁水等待医生拍片或内镜评估"),
            vetPrepChecklist = listOf("携带同类物品样本帮助估算尺寸", "记录吞食准确时间"),
        ),
        topic(
            id = "lethargy",
            title = "精神萎靡 / 躲藏拒食",
            category = "全身症状",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.SOON_24H,
            redFlags = listOf(
                TriageQuestion("连续超过 24 小时滴水未进或完全拒食（猫咪需防脂肪肝）？", true, "猫咪长时间空腹极易诱发继发性肝损"),
                TriageQuestion("触摸身体时突然惨叫抗拒，或伴随发热/发抖？", true, "提示潜在剧痛或急性感染"),
            ),
            homeSteps = listOf("安置于安静温暖角落，轻测体温与牙龈颜色", "尝试温热主食罐头试探嗅闻兴趣"),
            vetPrepChecklist = listOf("记录近 3 日食量、排便与体重变化", "核对近期疫苗与驱虫时间"),
        ),
        topic(
            id = "seizure",
            title = "突然抽搐 / 口吐白沫倒地",
            category = "神经系统",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.EMERGENCY,
            redFlags = listOf(
                TriageQuestion("单次抽搐持续超过 3 分钟，或 24 小时内发作 2 次以上？", true, "癫痫持续状态需立刻静注止惊"),
                TriageQuestion("发作前疑似接触杀虫剂、除草剂或人类药物？", true, "神经毒性中毒需紧急解毒"),
            ),
            homeSteps = listOf("移开周围硬物防撞伤，绝不可伸手掏嘴或塞毛巾防咬伤", "保持安静暗光并用手机录下完整发作过程与时长"),
            vetPrepChecklist = listOf("携带发作视频", "记录发作持续秒数及清醒后状态"),
        ),
        topic(
            id = "trauma_bleed",
            title = "外伤出血 / 爪垫割伤",
            category = "外伤异物",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.SOON_24H,
            redFlags = listOf(
                TriageQuestion("伤口呈喷射状出血或按压 5 分钟仍无法止血？", true, "动脉或深层血管受损，立即加压送医"),
                TriageQuestion("高空坠落、车祸撞击或被大型动物咬伤胸腹部？", true, "外表虽小但内出血风险极高"),
            ),
            homeSteps = listOf("用干净纱布持续轻压伤口 3~5 分钟止血，生理盐水温和冲洗", "佩戴伊丽莎白圈防止反复舔舐感染"),
            vetPrepChecklist = listOf("记录致伤物与受伤时间", "勿涂抹紫药水/酒精以免干扰清创"),
        ),
        topic(
            id = "eye_nose",
            title = "眼部分泌物增多 / 眯眼打喷嚏",
            category = "五官呼吸",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.HOME_WATCH,
            redFlags = listOf(
                TriageQuestion("眼球浑浊发蓝、角膜划痕、或完全睁不开伴剧烈抓眼？", true, "角膜溃疡进展迅速，需尽快荧光染色排查"),
                TriageQuestion("伴随黄绿色浓鼻涕、食欲下降或发热？", true, "提示上呼吸道细菌/病毒感染"),
            ),
            homeSteps = listOf("用无菌生理盐水沾湿棉片轻拭眼周分泌物", "立即戴圈防止抓伤角膜，避免乱用人用含激素眼药水"),
            vetPrepChecklist = listOf("拍下眼鼻分泌物清晰特写", "核对猫三联/犬联苗免疫记录"),
        ),
        topic(
            id = "skin_itch",
            title = "皮肤红肿 / 剧烈抓挠脱毛",
            category = "皮肤耳道",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.HOME_WATCH,
            redFlags = listOf(
                TriageQuestion("面部、眼睑或嘴唇在 1 小时内迅速肿胀起风团？", true, "急性过敏反应可能累及喉头水肿，需立刻急诊"),
                TriageQuestion("皮肤大面积破溃渗液、散发恶臭或持续扩大？", true, "提示严重脓皮病或混合感染"),
            ),
            homeSteps = listOf("佩戴防舔圈保护患处，保持患处干燥透气", "暂停新换的洗护香波或新零食"),
            vetPrepChecklist = listOf("记录发病部位清晰照片", "回忆近 7 天是否去过草丛或更换用品"),
        ),
        topic(
            id = "ear_shake",
            title = "频繁甩头 / 抓耳有黑褐异味",
            category = "皮肤耳道",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.HOME_WATCH,
            redFlags = listOf(
                TriageQuestion("头部明显歪斜、走路转圈或眼球震颤？", true, "提示中耳/内耳炎或前庭异常，尽快就医"),
                TriageQuestion("耳廓肿胀如水袋（耳血肿）或触碰剧痛？", true, "需专业抽液或规范处置"),
            ),
            homeSteps = listOf("切勿用棉签深入耳道盲目掏挖，以免推深分泌物或伤及鼓膜", "仅用干净棉片擦拭外耳廓可见污垢"),
            vetPrepChecklist = listOf("就诊前 24 小时勿滴耳药以便耳镜与涂片镜检", "核对最近外驱时间"),
        ),
        topic(
            id = "cleaner_lick",
            title = "误舔地板消毒液 / 洁厕剂",
            category = "中毒急救",
            speciesTag = "猫犬通用",
            baseUrgency = TriageUrgency.SOON_24H,
            redFlags = listOf(
                TriageQuestion("大量流口水、口腔溃烂发白、吞咽困难或呼吸异响？", true, "化学灼伤口腔食道，需立刻送医"),
                TriageQuestion("接触含酚类/84高浓度原液且沾染大量毛发？", true, "猫咪对酚类代谢能力极弱，需紧急清洗并送检"),
            ),
            homeSteps = listOf("立即用大量清水温和冲洗沾染毛发与爪垫，擦干防继续舔舐", "可给少量清水稀释口腔，切勿催吐"),
            vetPrepChecklist = listOf("拍下消毒剂成分标签", "记录接触浓度与面积"),
        ),
        topic(
            id = "lily_plant",
            title = "啃咬百合 / 绿萝 / 滴水观音",
            category = "中毒急救",
            speciesTag = "猫咪高发",
            baseUrgency = TriageUrgency.EMERGENCY,
            redFlags = listOf(
                TriageQuestion("猫咪舔舐百合花瓣、花粉或花瓶水（哪怕极少量）？", true, "百合对猫具剧烈肾毒性，18 小时内输液保护最关键"),
                TriageQuestion("啃咬滴水观音/万年青后出现口腔红肿流涎呕吐？", true, "草酸钙针晶刺激口腔咽喉，需专业止痛消肿"),
            ),
            homeSteps = listOf("立即隔离植物，擦净口鼻周围残留花粉", "切勿等待出现症状，百合接触即建议尽快赴院"),
            vetPrepChecklist = listOf("拍下植物整株与叶片照片确认学名", "记录接触时间"),
        ),
    )

    /**
     * Returns topics that pass both the category check and the text check, keeping catalogue
     * order, or an empty list when none match. For example, filter("", "中毒急救") yields
     * toxin_ingest, cleaner_lick and lily_plant, while filter("猫咪", null) matches only the
     * speciesTag "猫咪高发" on urinary_block and lily_plant.
     */
    fun filter(query: String, category: String?): List<TriageTopic> {
        // Trimming means a query of only spaces counts as blank and matches everything.
        // Lowercasing only affects Latin letters, and the same is applied to each field below.
        val q = query.trim().lowercase()
        return TOPICS.filter { topic ->
            val catOk = category.isNullOrBlank() || category == "全部" || topic.category == category
            // The query is a substring match on title, category or speciesTag, but never on id, so
            // searching "vomit" finds nothing.
            val qOk = q.isBlank() ||
                topic.title.lowercase().contains(q) ||
                topic.category.lowercase().contains(q) ||
                topic.speciesTag.lowercase().contains(q)
            // Both conditions must hold, so a query that matches a topic outside the selected
            // category still excludes it.
            catOk && qOk
        }
    }

    /**
     * yesIndices are positions in topic.redFlags. Indices outside that range are silently ignored,
     * and an empty set yields the topic's base urgency with no matchedFlags. For example, vomit
     * with {0, 5} gives one hint from question 0 and ignores 5.
     */
    fun evaluateTopic(topic: TriageTopic, yesIndices: Set<Int>): TriageOutcome {
        // Collects hints in question order rather than in the iteration order of the set.
        val hits = mutableListOf<String>()
        // Becomes true once any answered question is flagged as triggering an emergency, and is
        // never reset.
        var emergency = false
        // Iterating redFlags instead of yesIndices is what drops out-of-range indices without an
        // exception.
        topic.redFlags.forEachIndexed { idx, q ->
            if (idx in yesIndices) {
                hits += q.yesHint
                if (q.yesTriggersEmergency) emergency = true
            }
        }
        // Urgency can only rise from the base. Any yes on a trigger question forces EMERGENCY.
        // Otherwise, any yes on a HOME_WATCH topic lifts it to SOON_24H, and anything else keeps
        // the base level.
        val urgency = when {
            emergency -> TriageUrgency.EMERGENCY
            // A yes on a SOON_24H topic whose question does not trigger an emergency leaves it at
            // SOON_24H; only HOME_WATCH is bumped by one level here.
            hits.isNotEmpty() && topic.baseUrgency == TriageUrgency.HOME_WATCH -> TriageUrgency.SOON_24H
            else -> topic.baseUrgency
        }
        // This when has no else, so adding an urgency level to TriageUrgency requires a matching
        // summary branch here.
        val summary = when (urgency) {
            // Text for the emergency level: secure and keep the pet warm in transit, and go
            // straight to the nearest emergency-capable clinic.
            TriageUrgency.EMERGENCY -> "已触发高危红旗项，请优先做好途中保温与安全固定，立即前往就近具备急诊条件的宠物医院。"
            // Text for the 24-hour level: book a vet within 24 hours and keep recording changes.
            TriageUrgency.SOON_24H -> "暂未见最紧急危象，但该症状具进展风险，建议 24 小时内预约执业兽医检查并持续记录变化。"
            // Text for home watch: observe 12 to 24 hours using the home steps, and go to a vet if
            // things worsen.
            TriageUrgency.HOME_WATCH -> "当前风险偏低，可先按下方居家步骤观察 12~24 小时；若出现精神恶化或症状加重请立即转为就医。"
        }
        // homeSteps and vetPrepChecklist come straight from the topic and do not depend on the
        // answers. Only urgency, matchedFlags and summary vary. The disclaimer is the same fixed text
        // for every outcome.
        return TriageOutcome(
            topicTitle = topic.title,
            urgency = urgency,
            matchedFlags = hits,
            summary = summary,
            homeSteps = topic.homeSteps,
            vetPrepChecklist = topic.vetPrepChecklist,
            disclaimer = PetWellnessEvaluator.CLINICAL_DISCLAIMER,
        )
    }

    /**
     * Lets catalogue entries use named arguments while forwarding them positionally. The argument
     * order here must stay in step with the TriageTopic constructor's parameter order, or fields
     * of the same type would be swapped silently.
     */
    private fun topic(
        id: String,
        title: String,
        category: String,
        speciesTag: String,
        baseUrgency: TriageUrgency,
        redFlags: List<TriageQuestion>,
        homeSteps: List<String>,
        vetPrepChecklist: List<String>,
    ) = TriageTopic(id, title, category, speciesTag, baseUrgency, redFlags, homeSteps, vetPrepChecklist)
}
