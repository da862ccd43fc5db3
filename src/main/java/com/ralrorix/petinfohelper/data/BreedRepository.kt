/*
 * The breeds the app knows, per species, each with its care baseline and the care items that the
 * breed care plan adds.
 */
package com.ralrorix.petinfohelper.data

/**
 * Holds no state of its own. Every lookup reads the companion's shared ALL list, so separate
 * instances always see the same breeds in the same order.
 */
class BreedRepository {

    data class Breed(
        val species: String,
        val name: String,
        val baseline: String,
        val care: List<CareActionSuggestion>,
    )

    /**
     * Any species other than "dog", compared ignoring case, selects the non-dog entries. "Dog"
     * gives the four dogs, while "cat", "" or "bird" all give the four cats. The result keeps
     * ALL's order.
     */
    fun breedsOf(species: String): List<Breed> {
        val dog = species.equals("dog", ignoreCase = true)
        return ALL.filter { (it.species == "dog") == dog }
    }

    /**
     * Only the argument is trimmed; otherwise the name must match exactly. The first match wins,
     * and the result is null when no breed has that name.
     */
    fun find(name: String): Breed? = ALL.firstOrNull { it.name == name.trim() }

    companion object {
        /**
         * The order of this list is the order the breed picker shows. Each breed carries one or
         * two care suggestions.
         */
        val ALL: List<Breed> = listOf(
            Breed("cat", "英国短毛猫", "易胖体质，成猫体重约 4~6kg，注意控制零食与心脏检查",
                listOf(CareActionSuggestion("称重控重", 14, "易胖"), CareActionSuggestion("心脏彩超", 365, "心肌病筛查"))),
            Breed("cat", "布偶猫", "长毛易打结，成猫 5~9kg，关注心肌与毛球",
                listOf(CareActionSuggestion("梳毛护理", 2, "长毛打结"), CareActionSuggestion("化毛膏", 7, "毛球"))),
            Breed("cat", "中华田园猫", "体质强健，成猫 3.5~5kg，按时驱虫与疫苗即可",
                listOf(CareActionSuggestion("体内外驱虫", 30, "户外接触"))),
            Breed("cat", "暹罗猫", "活泼好动，成猫 3~5kg，关注口腔与呼吸道",
                listOf(CareActionSuggestion("刷牙护理", 3, "牙结石"))),
            Breed("dog", "柯基", "腰椎负担大，成犬 10~14kg，控制体重并避免频繁上下楼",
                listOf(CareActionSuggestion("称重控重", 14, "腰椎负担"), CareActionSuggestion("关节检查", 180, "腰椎间盘"))),
            Breed("dog", "金毛寻回犬", "换毛量大，成犬 25~34kg，关注髋关节与耳道",
                listOf(CareActionSuggestion("耳道清洁", 7, "垂耳潮湿"), CareActionSuggestion("髋关节检查", 365, "髋关节发育"))),
            Breed("dog", "泰迪贵宾", "毛发持续生长，成犬 3~6kg，定期美容与口腔护理",
                listOf(CareActionSuggestion("美容修剪", 30, "毛发生长"), CareActionSuggestion("刷牙护理", 3, "牙结石"))),
            Breed("dog", "中华田园犬", "适应力强，成犬 10~20kg，保证运动与驱虫",
                listOf(CareActionSuggestion("体内外驱虫", 30, "户外活动"))),
        )
    }
}
