package cn.lanvavik.app.data.dto

/**
 * A company listed under a section.
 */
data class SectionsCompany(val id: String, val name: String, val code: String) {
    companion object {
        data class PageData(val companies: List<SectionsCompany>)
    }
}
