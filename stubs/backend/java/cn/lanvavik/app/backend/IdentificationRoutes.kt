// Part of the backend stand-in (see Backend.kt): the identification endpoints: the company-name search of
// the identification forms, company and investor identification requests and the investment focus areas.
package cn.lanvavik.app.backend

import com.google.gson.JsonObject

object IdentificationRoutes : Area {
    /** The companies the name search looks through: the seed's, and any a test adds. */
    val companies = mutableListOf<JsonObject>()

    /** The company identification requests, as sent, with "user_id". */
    val companyAuths = mutableListOf<Map<String, String>>()

    /** The investor identification requests, as sent (investment_case joined with "|"), with "user_id". */
    val investorAuths = mutableListOf<Map<String, String>>()

    override fun reset() {
        companies.clear()
        companyAuths.clear()
        investorAuths.clear()
        Backend.seed("companies").asJsonArray.mapTo(companies) { it.asJsonObject }
    }

    override fun register(b: Backend) {
        b.route("POST", "identification/complete") { c ->
            val name = c.need("name")
            val after = c.field("last_id")?.toIntOrNull() ?: 0
            val sections = Backend.seed("sections").asJsonArray.associate { it.asJsonObject["id"].asString to it.asJsonObject["name"].asString }
            mapOf("companies" to companies.filter { name in it["name"].asString && it["id"].asInt > after }.sortedBy { it["id"].asInt }
                    .take(c.field("limit")?.toIntOrNull() ?: 20)
                    .map { mapOf("id" to it["id"].asString, "name" to it["name"].asString, "code" to it["code"].asString,
                            "industry" to (sections[it["section_id"]?.asString] ?: "暂无")) })
        }
        b.route("POST", "identification/company") { c ->
            val u = c.requireUser()
            companyAuths += listOf("card", "realname", "company_name", "company_id", "position").associateWith { c.need(it) } + ("user_id" to u.id)
            mapOf("id" to companyAuths.size.toString(), "status" to 0)
        }
        b.route("POST", "identification/investor") { c ->
            val u = c.requireUser()
            investorAuths += listOf("card", "focus_areas", "investment_scope").associateWith { c.need(it) } +
                    ("investment_case" to c.fields("investment_case").joinToString("|")) + ("user_id" to u.id)
            mapOf("id" to investorAuths.size.toString(), "status" to 0)
        }
        b.route("GET", "identification/focus-areas") { Backend.seed("areas") }
    }
}
