/*
 * Defines the five scored health dimensions, each with Chinese labels, a base weight and four
 * answer options listed from healthiest to most severe. The base weights add to exactly 1.00 (0.24
 * + 0.20 + 0.22 + 0.14 + 0.20). ALL fixes the order that HealthCheckRecord.dimensionScoreList also
 * follows.
 */
package com.ralrorix.petinfohelper.data

enum class HealthDimension(
    val shortLabel: String,
    val title: String,
    val subtitle: String,
    val baseWeight: Float,
    val options: List<DimensionOption>,
) {
    /**
     * Each option's first argument is 100 for the healthy case and falls with severity, here 100,
     * 78, 52, 25.
     */
    APPETITE(
        shortLabel = "食欲",
        title = "食欲与进食",
        subtitle = "观察近 48 小时采食速度、剩余量与进食欲望",
        baseWeight = 0.24f,
        options = listOf(
            DimensionOption(100, "主动清盘", "按时进食积极、无挑食或吞咽犹豫"),
            DimensionOption(78, "食量略减", "进食比平时慢或剩余约 1/4，精神仍稳定"),
            DimensionOption(52, "明显挑食", "只吃零食拒吃主粮，或摄入不足平时一半"),
            DimensionOption(25, "拒食/吐出", "连续两餐不进食，或进食后频繁呕吐"),
        ),
    ),
    HYDRATION(
        shortLabel = "饮水",
        title = "饮水与补水",
        subtitle = "关注每日主动饮水频次、水碗下降量与牙龈湿润度",
        baseWeight = 0.20f,
        options = listOf(
            DimensionOption(100, "饮水规律", "每日饮水量与体重基线相符，牙龈湿润"),
            DimensionOption(76, "轻微波动", "较日常波动约 20%，无明显异常找水"),
            DimensionOption(50, "偏少/暴饮", "整日几乎不饮水，或短时间内反复暴饮"),
            DimensionOption(25, "脱水迹象", "口干牙龈黏腻、颈背皮肤回弹变慢或拒水"),
        ),
    ),
    VITALITY(
        shortLabel = "活力",
        title = "精神与活力",
        subtitle = "评估清醒时呼唤反应、步态协调性与睡眠节律",
        baseWeight = 0.22f,
        options = listOf(
            DimensionOption(100, "敏捷活跃", "呼唤响应快、步态轻快、玩耍作息规律"),
            DimensionOption(78, "略显慵懒", "嗜睡时间略增，但对互动或零食仍有响应"),
            DimensionOption(50, "精神萎靡", "长时间蜷缩角落、步态迟缓或不愿起身"),
            DimensionOption(22, "极度虚弱", "意识淡漠、站立困难或伴有明显疼痛呻吟"),
        ),
    ),
    /**
     * Coat has the smallest base weight of the five, 0.14.
     */
    COAT(
        shortLabel = "被毛",
        title = "被毛与皮肤",
        subtitle = "检查被毛光泽度、皮屑、红疹及抓挠舔舐频率",
        baseWeight = 0.14f,
        options = listOf(
            DimensionOption(100, "柔顺洁净", "被毛顺滑无皮屑，皮肤淡粉无红肿结痂"),
            DimensionOption(78, "轻度皮屑", "换季轻微掉毛或局部偶发抓挠"),
            DimensionOption(52, "红疹/抓挠", "频繁舔舐同一部位、可见红斑或耳道异味"),
            DimensionOption(28, "溃烂脱毛", "大面积脱毛、皮肤渗液结痂或明显肿块"),
        ),
    ),
    /**
     * The worst excretion option sits at 20, the lowest bottom value of any dimension.
     */
    EXCRETION(
        shortLabel = "排泄",
        title = "排泄与呼吸",
        subtitle = "观察粪便成形度、排尿顺畅度与安静时呼吸频率",
        baseWeight = 0.20f,
        options = listOf(
            DimensionOption(100, "成形顺畅", "粪便成形、排尿通畅、安静呼吸 <30 次/分"),
            DimensionOption(76, "轻微偏软", "偶发一次软便或轻微打喷嚏，其余正常"),
            DimensionOption(48, "腹泻/频尿", "连续软便水样便、频繁蹲砂盆或轻度喘息"),
            DimensionOption(20, "闭尿/急促", "排尿困难带血、剧烈腹泻或张口急促呼吸"),
        ),
    );

    companion object {
        /**
         * Written in declaration order, so positions line up with dimensionScoreList.
         */
        val ALL: List<HealthDimension> = listOf(APPETITE, HYDRATION, VITALITY, COAT, EXCRETION)
    }
}
