/*
 * Holds a fixed, in-memory catalogue of pet-care categories and articles, with lookups over it.
 * Articles are built once from twelve title and summary records that share the same three steps,
 * and each gets a generated id and a category picked by its position. Lookups filter this list by
 * category id or find one article by id.
 */
package com.ralrorix.petinfohelper.data

object LocalKnowledge {
    val categories: List<Category> = listOf(
        Category(id = "cat-care", name = "猫咪照顾"),
        Category(id = "dog-care", name = "狗狗照顾"),
        Category(id = "new-pet", name = "新手适应"),
        Category(id = "health-record", name = "健康档案"),
    )

    /**
     * This must stay below categories, because object properties initialise in order and the loop
     * reads categories.
     */
    val articles: List<Article> = buildList {
        val steps: List<String> = listOf(
            "先观察再行动：记录当天状态，比一次性做很多更有效。",
            "固定时间、固定位置，让宠物建立可预期的节奏。",
            "出现食欲、精神或排泄的明显变化，请咨询专业兽医。",
        )
        val records: List<Triple<String, String, List<String>>> = listOf(
            Triple("助手·饮水估算", "饮水估算：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·热量粗算", "热量粗算：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·清洁频率", "清洁频率：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·补剂提示", "补剂提示：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·免疫表", "免疫表：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·驱虫表", "驱虫表：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·新手清单", "新手清单：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·喂食间隔", "喂食间隔：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·活动量", "活动量：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·暑热指数", "暑热指数：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·补水建议", "补水建议：日常可执行的小步骤，不构成医疗建议。", steps),
            Triple("助手·就诊携带", "就诊携带：日常可执行的小步骤，不构成医疗建议。", steps),
        )
        for ((i, r) in records.withIndex()) {
            // Articles rotate through the categories in their declared order.
            val category = categories[i % categories.size]
            // Example: i = 4 gives id "local-005" and category 4 % 4 = 0, which is cat-care.
            // Reading time is fixed at 3.
            add(Article("local-" + (1 + i).toString().padStart(3, '0'), category.id, category.name, r.first, r.second, r.third, 3))
        }
    }

    /**
     * A null or blank id returns every article. An unknown id returns an empty list.
     */
    fun articlesOf(categoryId: String?): List<Article> =
        if (categoryId.isNullOrBlank()) articles else articles.filter { it.categoryId == categoryId }

    /**
     * Ids come from unique indices, so at most one article matches.
     */
    fun articleOf(id: String): Article? = articles.firstOrNull { it.id == id }

    data class Category(
        val id: String,
        val name: String,
    )

    data class Article(
        val id: String,
        val categoryId: String,
        val categoryName: String,
        val title: String,
        val summary: String,
        val body: List<String>,
        val readingMinutes: Int,
    )
}
