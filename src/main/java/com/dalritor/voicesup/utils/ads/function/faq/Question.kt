package com.dalritor.voicesup.utils.ads.function.faq

/**
 * One FAQ row: the question, its answer, and whether the answer is collapsed.
 */
class Question {
    var title: String? = null
    var content: String? = null
    var isCollapse: Boolean = true
}
