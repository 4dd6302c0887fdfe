// Stand-in for the app's API server: the endpoints of RequestInterface under http://127.0.0.1:<port>/API/ plus the
// partner games list (/API/GamesList). A JDK HttpServer with in-memory state seeded from a plain JSON file
// (stubs/server/seed.json), answering in the app's encrypted envelope (com.cears.utility.Encrypt). Every answer is
// computed from the request and the state; failures are HTTP codes with the JSON bodies BaseActivity.errorHandling reads.
package com.talrora.leaderboard.stubs

import com.cears.utility.Encrypt
import com.cears.utility.EncryptedData
import com.google.gson.GsonBuilder
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.awt.Color
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.Closeable
import java.io.File
import java.net.InetSocketAddress
import java.net.URLDecoder
import java.text.SimpleDateFormat
import java.time.LocalDate
import java.util.Collections
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import javax.imageio.ImageIO
import kotlin.math.ceil
import kotlin.math.roundToLong

class ApiServer(seedFile: File = File("stubs/server/seed.json"), port: Int = 0) : Closeable {

    class User(val id: Int, var email: String, var googleId: String, var name: String) {
        var gender = ""
        var dob = ""
        var avatar = ""
        var avatarFile = ""
        var deviceToken = ""
        var deviceType = ""
        var uniqueId = ""
        var imei = ""
        var referCode = ""
        var referredBy = ""
        var token = ""
        var lastLogin = ""
        var points = 0L
        val doneSurveys = mutableSetOf<String>()
        val appDays = mutableMapOf<Int, Int>()   // app survey id -> tasks done (0, 1, 2)
        val appDates = mutableMapOf<Int, Int>()  // app survey id -> epoch day of the last reward (answered as days since)
        var lastPhone = ""                       // last PayTM withdrawal number
        var lastEmail = ""                       // last PayPal withdrawal e-mail
    }

    /** type "1" credit, "0" debit. */
    data class WalletEntry(val id: Int, val userId: Int, val message: String, val type: String, val points: Long, val createdAt: String)

    /** A stored request: kind = the endpoint name (contactUs, requestStartSurvey, setReportsIssue, submitSurvey, mobileRecharge, withdrawalRequest, giveDayWiseReward). */
    data class Record(val id: Int, val userId: Int, val kind: String, val fields: Map<String, String>)

    private class ApiError(val code: Int, message: String, val errors: Map<String, String>? = null) : Exception(message)
    private class Reply(val code: Int, val body: ByteArray, val type: String = "application/json; charset=utf-8")
    private class Part(val name: String, val filename: String, val bytes: ByteArray)

    private val lock = Any()
    private val gson = GsonBuilder().disableHtmlEscaping().create()
    private val executor: ExecutorService = Executors.newFixedThreadPool(4) { r -> Thread(r, "ApiServer").apply { isDaemon = true } }
    private val server: HttpServer = HttpServer.create(InetSocketAddress("127.0.0.1", port), 0)
    val port: Int get() = server.address.port
    val root: String get() = "http://127.0.0.1:$port"
    /** Base URL of the app's Retrofit interface. */
    val url: String get() = "$root/API/"
    /** The partner games list (BASE_URL_SURVEY_PARTNER_LIST). */
    val gamesUrl: String get() = url + "GamesList"

    /** The settings map answered by GET settings (tests may change e.g. app_version / force_update). */
    val settings: MutableMap<String, String> = Collections.synchronizedMap(LinkedHashMap())
    private val banners: List<JsonObject>
    private val surveys: List<JsonObject>
    private val apps: List<JsonObject>
    private val operators: List<JsonObject>
    private val promoCodes: List<JsonObject>
    private val offers: List<JsonObject>
    private val shareImage: String
    private val winners: MutableList<JsonObject>
    private val games: List<JsonObject>

    private val userList = mutableListOf<User>()
    private val wallet = mutableListOf<WalletEntry>()
    private val recordList = mutableListOf<Record>()
    private val files = mutableMapOf<String, ByteArray>()
    private val callList = mutableListOf<String>()
    private var nextId = 1

    init {
        val seed = JsonParser.parseString(seedFile.readText().replace("{server}", root)).asJsonObject
        seed.getAsJsonObject("settings").entrySet().forEach { (k, v) -> settings[k] = v.asString }
        fun list(key: String) = seed.getAsJsonArray(key).map { it.asJsonObject }
        banners = list("banners"); surveys = list("surveys"); apps = list("apps"); operators = list("operators")
        promoCodes = list("promo_codes"); offers = list("reward_offers"); winners = list("winners").toMutableList()
        games = list("games"); shareImage = seed.get("share_image").asString
        server.executor = executor
        server.createContext("/") { ex -> handle(ex) }
        server.start()
    }

    // ---- inspecting and shaping the state (tests, launcher) ----

    val users: List<User> get() = synchronized(lock) { userList.toList() }
    fun user(email: String): User? = synchronized(lock) { userList.firstOrNull { it.email.equals(email, true) } }
    fun points(email: String): Long = user(email)?.points ?: 0
    /** The user's wallet history, newest first. */
    fun history(email: String): List<WalletEntry> = synchronized(lock) {
        val u = user(email) ?: return emptyList()
        wallet.filter { it.userId == u.id }.sortedByDescending { it.id }
    }
    fun records(kind: String): List<Record> = synchronized(lock) { recordList.filter { it.kind == kind } }
    /** "METHOD /path" of every request received, in order. */
    val calls: List<String> get() = synchronized(lock) { callList.toList() }
    fun clearWinners() = synchronized(lock) { winners.clear() }
    /** A wallet history entry for [email] dated [at]: a credit for [points] > 0, else a debit. */
    fun addEntry(email: String, points: Long, message: String, at: String = now()) = synchronized(lock) {
        val u = user(email) ?: error("no user $email")
        u.points += points
        wallet += WalletEntry(nextId++, u.id, message, if (points > 0) "1" else "0", Math.abs(points), at)
    }

    /** Creates a signed-in user (opening balance [points]) and returns its token. */
    fun addUser(email: String, name: String = email.substringBefore('@'), points: Long = 0): String = synchronized(lock) {
        val u = newUser(email, "", name)
        if (points > 0) credit(u, points, "Opening balance")
        u.token = newToken()
        u.lastLogin = now()
        u.token
    }

    /** The user as the app's LoginModel JSON (what login answers), e.g. to put into the app's prefs. */
    fun loginJson(email: String): String = synchronized(lock) { gson.toJson(loginModel(user(email) ?: error("no user $email"))) }

    override fun close() {
        server.stop(0)
        executor.shutdownNow()
    }

    // ---- HTTP ----

    private fun handle(ex: HttpExchange) {
        val reply = try {
            synchronized(lock) {
                callList += "${ex.requestMethod} ${ex.requestURI.path}"
                route(ex)
            }
        } catch (e: ApiError) {
            val o = JsonObject().apply { addProperty("message", e.message) }
            e.errors?.let { errs -> o.add("errors", JsonObject().apply { errs.forEach { (k, v) -> addProperty(k, v) } }) }
            Reply(e.code, gson.toJson(o).toByteArray(Charsets.UTF_8))
        } catch (t: Throwable) {
            System.err.println("ApiServer: ${ex.requestURI}: $t")
            Reply(500, gson.toJson(mapOf("message" to t.toString())).toByteArray(Charsets.UTF_8))
        }
        try {
            ex.responseHeaders.add("Content-Type", reply.type)
            ex.sendResponseHeaders(reply.code, if (reply.body.isEmpty()) -1 else reply.body.size.toLong())
            if (reply.body.isNotEmpty()) ex.responseBody.write(reply.body)
        } finally {
            ex.close()
        }
    }

    private val posts = setOf("login", "submitSurvey", "mobileRecharge", "withdrawalRequest", "uploadProfileImage", "updateProfile",
        "contactUs", "requestStartSurvey", "setReportsIssue", "giveDayWiseReward", "applyPromocode")

    private fun route(ex: HttpExchange): Reply {
        val path = ex.requestURI.path
        if (path.startsWith("/files/")) return file(path.removePrefix("/files/"))
        if (!path.startsWith("/API/")) throw ApiError(404, "Not found")
        val name = path.removePrefix("/API/")
        val expected = if (name in posts) "POST" else "GET"
        if (ex.requestMethod != expected) throw ApiError(405, "Use $expected for $name")
        val q = query(ex)
        when (name) {
            "settings" -> return ok("", gson.toJsonTree(settings.toMap()))
            "GamesList" -> return Reply(200, gson.toJson(JsonObject().apply {
                addProperty("success", true); addProperty("message", ""); add("data1", array(games))
            }).toByteArray(Charsets.UTF_8))
            "login" -> return login(params(ex))
            "setReportsIssue" -> return report(params(ex), userOf(ex))   // reached from the login screen: token optional
        }
        val user = userOf(ex) ?: throw ApiError(401, "Unauthenticated")
        return when (name) {
            "surveyList" -> surveyList(user)
            "getSurveyQuestions" -> ok("", array(questions(survey(q["survey_id"]))))
            "submitSurvey" -> submitSurvey(user, params(ex))
            "applicationBanner" -> ok("", JsonObject().apply { add("banners", array(banners)) })
            "getWalletHistory" -> walletHistory(user, q)
            "getOperators" -> {
                val type = q["type"] ?: ""
                if (type != "1" && type != "2") throw ApiError(422, "Invalid operator type", mapOf("type" to "Unknown operator type '$type'"))
                ok("", array(operators.filter { it.get("type").asString == type }.map { without(it, "type") }))
            }
            "mobileRecharge" -> recharge(user, params(ex))
            "withdrawalRequest" -> withdraw(user, params(ex))
            "getLastRequest" -> ok("", JsonObject().apply { addProperty("phone", user.lastPhone); addProperty("email", user.lastEmail) })
            "uploadProfileImage" -> upload(user, ex)
            "updateProfile" -> updateProfile(user, params(ex))
            "contactUs" -> contactUs(user, params(ex))
            "requestStartSurvey" -> requestSurvey(user, params(ex))
            "winnerList" -> {
                val today = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())
                val list = winners.map { w -> w.deepCopy().apply { addProperty("winning_of_the_date", today) } }
                ok(if (list.isEmpty()) "No winners today" else "${list.size} winners today", array(list))
            }
            "rewardOfferList" -> ok("", JsonObject().apply { add("Offers", array(offers)); addProperty("image", shareImage) })
            "giveDayWiseReward" -> dayReward(user, params(ex))
            "PromoCode" -> {
                val list = promoCodes.filter { it.get("type").asString == (q["type"] ?: "") }
                ok(if (list.isEmpty()) "No promo codes available" else "", array(list))
            }
            "applyPromocode" -> applyPromo(params(ex))
            else -> throw ApiError(404, "Unknown endpoint $name")
        }
    }

    private fun ok(message: String, data: JsonElement?): Reply {
        val o = JsonObject()
        o.addProperty("success", true)
        o.addProperty("message", message)
        o.add("data", gson.toJsonTree(Encrypt().encrypt(gson.toJson(data ?: JsonObject()))))
        return Reply(200, gson.toJson(o).toByteArray(Charsets.UTF_8))
    }

    private fun userOf(ex: HttpExchange): User? {
        val token = (ex.requestHeaders.getFirst("Authorization") ?: "").removePrefix("Bearer").trim()
        return if (token.isEmpty()) null else userList.firstOrNull { it.token == token }
    }

    private fun query(ex: HttpExchange): Map<String, String> = (ex.requestURI.rawQuery ?: "").split("&").filter { it.isNotEmpty() }
        .associate { URLDecoder.decode(it.substringBefore("="), "UTF-8") to URLDecoder.decode(it.substringAfter("=", ""), "UTF-8") }

    /** The request body: JSON {"iv","value"} that decrypts to a JSON object; values as strings ("" when missing). */
    private fun params(ex: HttpExchange): Map<String, String> {
        val text = ex.requestBody.readBytes().toString(Charsets.UTF_8)
        val obj = try {
            val enc = JsonParser.parseString(text).asJsonObject
            JsonParser.parseString(Encrypt().decrypt(EncryptedData(enc.get("iv").asString, enc.get("value").asString))).asJsonObject
        } catch (e: Exception) {
            throw ApiError(400, "Invalid request body")
        }
        return obj.entrySet().associate { (k, v) -> k to if (v.isJsonNull) "" else if (v.isJsonPrimitive) v.asString else v.toString() }
            .withDefault { "" }
    }

    private fun file(name: String): Reply {
        val bytes = files[name] ?: if (name.endsWith(".png") || name.endsWith(".jpg")) return Reply(200, png(name), "image/png") else throw ApiError(404, "No file $name")
        return Reply(200, bytes, if (name.endsWith(".png")) "image/png" else "image/jpeg")
    }

    // ---- endpoints ----

    private fun login(p: Map<String, String>): Reply {
        val email = p.getValue("email").trim()
        val googleId = p.getValue("google_id").trim()
        if (email.isEmpty()) throw ApiError(422, "The given data was invalid.", mapOf("email" to "The e-mail is required"))
        var user = userList.firstOrNull { googleId.isNotEmpty() && it.googleId == googleId } ?: user(email)
        val isNew = user == null
        if (user == null) {
            user = newUser(email, googleId, p.getValue("name").trim())
            user.gender = p.getValue("gender")
            user.dob = p.getValue("dob")
            user.avatar = p.getValue("avatar")
            credit(user, long(settings["reward_points"]), "Sign-up bonus")
            val code = p.getValue("refer_code").trim()
            val friend = userList.firstOrNull { it !== user && code.isNotEmpty() && it.referCode.equals(code, true) }
            if (friend != null) {
                user.referredBy = friend.referCode
                credit(friend, long(settings["refer_points"]), "Referral bonus: ${user.name} joined with your code")
            }
        }
        if (user.googleId.isEmpty()) user.googleId = googleId
        user.deviceToken = p.getValue("device_token")
        user.deviceType = p.getValue("device_type")
        user.uniqueId = p.getValue("unique_id")
        user.imei = p.getValue("imei_number")
        user.token = newToken()
        user.lastLogin = now()
        return ok(if (isNew) "Welcome, ${user.name}" else "Welcome back, ${user.name}", loginModel(user))
    }

    private fun surveyList(user: User): Reply {
        val list = surveys.filter { it.get("id").asString !in user.doneSurveys }.map { without(it, "questions") }
        val appList = apps.map { a ->
            val id = a.get("id").asInt
            a.deepCopy().apply {
                addProperty("application_install_days", user.appDays[id] ?: 0)
                addProperty("application_install_date", user.appDates[id]?.let { today() - it } ?: 0)   // days since the last task
            }
        }
        return ok("", JsonObject().apply { add("SurveyList", array(list)); add("ApplicationList", array(appList)) })
    }

    private fun survey(id: String?): JsonObject {
        if (id.isNullOrEmpty()) throw ApiError(422, "The given data was invalid.", mapOf("survey_id" to "The survey id is required"))
        return surveys.firstOrNull { it.get("id").asString == id } ?: throw ApiError(404, "Survey not found")
    }

    private fun questions(survey: JsonObject): List<JsonObject> = survey.getAsJsonArray("questions").map { e ->
        val q = e.asJsonObject.deepCopy()
        q.addProperty("survey_id", survey.get("id").asString)
        q.getAsJsonArray("answers").forEach { it.asJsonObject.addProperty("question_id", q.get("id").asString) }
        q
    }

    private fun submitSurvey(user: User, p: Map<String, String>): Reply {
        val survey = survey(p.getValue("survey_id"))
        val id = survey.get("id").asString
        if (id in user.doneSurveys) throw ApiError(409, "You have already completed this survey")
        val given = try {
            JsonParser.parseString(p.getValue("answers")).asJsonArray.map { it.asJsonObject }
                .associate { it.get("question_id").asString to (it.get("answer_id")?.takeIf { a -> !a.isJsonNull }?.asString ?: "") }
        } catch (e: Exception) {
            throw ApiError(422, "The given data was invalid.", mapOf("answers" to "The answers are missing"))
        }
        val errors = LinkedHashMap<String, String>()
        for (q in questions(survey)) {
            val answer = given[q.get("id").asString] ?: ""
            val ids = q.getAsJsonArray("answers").map { it.asJsonObject.get("id").asString }
            val valid = when (q.get("answer_type").asString) {
                "1" -> answer in ids
                "2" -> answer.isNotEmpty() && answer.split(",").all { it.trim() in ids }
                else -> answer.isNotBlank()
            }
            if (!valid) errors["question_" + q.get("id").asString] = "Please answer: ${q.get("question").asString}"
        }
        if (errors.isNotEmpty()) throw ApiError(422, "The given data was invalid.", errors)
        val points = long(survey.get("reward_star").asString)
        user.doneSurveys += id
        record(user, "submitSurvey", mapOf("survey_id" to id, "answers" to p.getValue("answers")))
        credit(user, points, "Survey completed: ${survey.get("title").asString}")
        return ok("You earned $points points", JsonObject().apply { addProperty("reward_points", user.points.toString()) })
    }

    private fun walletHistory(user: User, q: Map<String, String>): Reply {
        val lastId = q["lastId"]?.toIntOrNull() ?: 0
        val pageSize = q["pageSize"]?.toIntOrNull()?.takeIf { it > 0 } ?: 10
        val page = wallet.filter { it.userId == user.id && (lastId <= 0 || it.id < lastId) }.sortedByDescending { it.id }.take(pageSize)
        val history = page.map { w ->
            JsonObject().apply {
                addProperty("id", w.id.toString()); addProperty("walletsMsg", w.message)
                addProperty("type", w.type); addProperty("created_at", w.createdAt)
            }
        }
        return ok("", JsonObject().apply { add("history", array(history)); addProperty("reward_points", user.points.toString()) })
    }

    private fun recharge(user: User, p: Map<String, String>): Reply {
        val type = p.getValue("type")
        val number = p.getValue("number").trim()
        val amount = p.getValue("amount").trim().toDoubleOrNull()
        val provider = operators.firstOrNull { it.get("type").asString == type && it.get("provider_id").asString == p.getValue("provider_id") }
        val errors = LinkedHashMap<String, String>()
        if (type != "1" && type != "2") errors["type"] = "Unknown recharge type"
        if (number.isEmpty()) errors["number"] = if (type == "2") "Please enter your DTH user id" else "Please enter the mobile number"
        if (provider == null) errors["provider_id"] = "Please select an operator"
        if (amount == null || amount <= 0) errors["amount"] = "Please enter a valid amount"
        if (errors.isNotEmpty()) throw ApiError(422, "The given data was invalid.", errors)
        if (amount!! < 10) throw ApiError(400, "The minimum recharge amount is Rs. 10")
        val code = p.getValue("promo_code").trim()
        val off = if (code.isEmpty()) 0.0 else promo(code, type, p.getValue("amount")).second
        val need = ceil((amount - off) * rate()).toLong()
        if (need > user.points) throw ApiError(400, "Not enough points: Rs. ${money(amount)} needs $need points, you have ${user.points}")
        val what = if (type == "1") "Mobile" else "DTH"
        val operator = provider!!.get("provider_name").asString
        debit(user, need, "$what recharge of Rs. ${money(amount)} for $number ($operator)")
        val txn = "TXN" + (100000 + nextId++)
        record(user, "mobileRecharge", mapOf("type" to type, "number" to number, "provider_id" to p.getValue("provider_id"),
            "amount" to p.getValue("amount"), "promo_code" to code, "points" to need.toString(), "transaction_id" to txn))
        return ok("$what recharge of Rs. ${money(amount)} for $number ($operator) successful",
            JsonObject().apply { addProperty("reward_points", user.points.toString()); addProperty("transaction_id", txn) })
    }

    private fun withdraw(user: User, p: Map<String, String>): Reply {
        val type = p.getValue("type")
        val target = p.getValue("number_email").trim()
        val requested = p.getValue("reward_points").trim().toDoubleOrNull()
        val errors = LinkedHashMap<String, String>()
        if (type != "1" && type != "2") errors["type"] = "Unknown withdrawal type"
        if (type == "1" && !Regex("\\+?\\d{10,15}").matches(target)) errors["number_email"] = "Please enter a valid mobile number"
        if (type == "2" && !Regex("[^@\\s]+@[^@\\s]+\\.[^@\\s]+").matches(target)) errors["number_email"] = "Please enter a valid e-mail address"
        if (requested == null || requested <= 0) errors["reward_points"] = "Please enter an amount"
        if (errors.isNotEmpty()) throw ApiError(422, "The given data was invalid.", errors)
        val points = requested!!.roundToLong()
        if (points > user.points) throw ApiError(400, "You do not have enough points: you asked for $points, you have ${user.points}")
        val rs = points / rate()
        val fee = (if (type == "1") settings["paytm_offer_per"] else settings["paypal_offer_per"])?.toDoubleOrNull() ?: 0.0
        val payout = rs - rs * fee / 100
        val what = if (type == "1") "PayTM" else "PayPal"
        debit(user, points, "$what withdrawal of Rs. ${money(rs)} to $target")
        if (type == "1") user.lastPhone = target else user.lastEmail = target
        record(user, "withdrawalRequest", mapOf("type" to type, "number_email" to target, "reward_points" to points.toString(), "payout" to money(payout)))
        return ok("$what withdrawal of Rs. ${money(rs)} requested: Rs. ${money(payout)} will be sent to $target",
            JsonObject().apply { addProperty("reward_points", user.points.toString()) })
    }

    private fun upload(user: User, ex: HttpExchange): Reply {
        val boundary = (ex.requestHeaders.getFirst("Content-Type") ?: "").substringAfter("boundary=", "").substringBefore(";").trim('"', ' ')
        if (boundary.isEmpty()) throw ApiError(400, "Expected a multipart body")
        val part = multipart(ex.requestBody.readBytes(), boundary).firstOrNull { it.name == "avatar" }
        if (part == null || part.bytes.isEmpty()) throw ApiError(422, "The given data was invalid.", mapOf("avatar" to "Please choose an image"))
        val ext = part.filename.substringAfterLast('.', "jpg").lowercase(Locale.US).filter { it.isLetterOrDigit() }.take(5).ifEmpty { "jpg" }
        val name = "avatar_${user.id}_${nextId++}.$ext"
        files[name] = part.bytes
        return ok("Image uploaded (${part.bytes.size} bytes)", JsonObject().apply { addProperty("file_name", name); addProperty("url", "$root/files/$name") })
    }

    private fun updateProfile(user: User, p: Map<String, String>): Reply {
        val name = p.getValue("name").trim()
        val gender = p.getValue("gender").trim()
        val dob = p.getValue("dob").trim()
        val avatar = p.getValue("avatar").trim()
        val errors = LinkedHashMap<String, String>()
        if (name.isEmpty()) errors["name"] = "Please enter your name"
        if (gender !in setOf("", "1", "2", "3")) errors["gender"] = "Please select a gender"
        if (dob.isNotEmpty() && !Regex("\\d{4}-\\d{1,2}-\\d{1,2}").matches(dob)) errors["dob"] = "Invalid date of birth"
        if (avatar.isNotEmpty() && avatar != user.avatarFile && avatar !in files) errors["avatar"] = "Unknown image"
        if (errors.isNotEmpty()) throw ApiError(422, "The given data was invalid.", errors)
        user.name = name
        user.gender = gender
        user.dob = dob
        if (avatar.isNotEmpty() && avatar in files) {
            user.avatarFile = avatar
            user.avatar = "$root/files/$avatar"
        }
        return ok("Profile updated", loginModel(user))
    }

    private fun contactUs(user: User, p: Map<String, String>): Reply {
        val errors = required(p, "name" to "Please enter your name", "email" to "Please enter your e-mail",
            "mobile_no" to "Please enter your mobile number", "message" to "Please enter a message")
        if (p.getValue("email").isNotBlank() && !p.getValue("email").contains("@")) errors["email"] = "Please enter a valid e-mail address"
        if (errors.isNotEmpty()) throw ApiError(422, "The given data was invalid.", errors)
        val r = record(user, "contactUs", p.filterKeys { it in setOf("name", "email", "mobile_no", "message") })
        return ok("Thank you ${p.getValue("name").trim()}, we received your message (#${r.id}) and will reply to ${p.getValue("email").trim()}", null)
    }

    private fun requestSurvey(user: User, p: Map<String, String>): Reply {
        val errors = required(p, "title" to "Please enter a title", "description" to "Please enter a description", "contact" to "Please enter your contact number")
        if (errors.isNotEmpty()) throw ApiError(422, "The given data was invalid.", errors)
        val r = record(user, "requestStartSurvey", p.filterKeys { it in setOf("title", "description", "contact") })
        return ok("Thank you, your survey request \"${p.getValue("title").trim()}\" was received (#${r.id}); we will call you on ${p.getValue("contact").trim()}", null)
    }

    private fun report(p: Map<String, String>, user: User?): Reply {
        val errors = required(p, "msg" to "Please describe the problem")
        if (errors.isNotEmpty()) throw ApiError(422, "The given data was invalid.", errors)
        val r = record(user, "setReportsIssue", p.filterKeys { it in setOf("model_number", "os_version", "build_number", "msg", "exception") })
        return ok("Thank you, your report #${r.id} was received; we will look into it", null)
    }

    private fun dayReward(user: User, p: Map<String, String>): Reply {
        val app = apps.firstOrNull { it.get("id").asString == p.getValue("app_id").trim() } ?: throw ApiError(404, "App not found")
        val like = p.getValue("is_like")
        if (like != "0" && like != "1") throw ApiError(422, "The given data was invalid.", mapOf("is_like" to "Please like or dislike the app"))
        val id = app.get("id").asInt
        val title = app.get("title").asString
        val days = user.appDays[id] ?: 0
        if (days >= 2) throw ApiError(409, "You have already completed both tasks of $title")
        if (days == 1 && user.appDates[id] == today()) throw ApiError(400, "Come back tomorrow for the second task of $title")
        val coupon = app.get(if (days == 0) "day1_coupon" else "day2_coupon").asLong
        credit(user, coupon, "$title: day ${days + 1} task")
        user.appDays[id] = days + 1
        user.appDates[id] = today()
        record(user, "giveDayWiseReward", mapOf("app_id" to id.toString(), "day" to (days + 1).toString(), "is_like" to like))
        return ok("You earned $coupon points", JsonObject().apply {
            addProperty("total_semi_coupon", user.points.toString())
            addProperty("application_install_days", (days + 1).toString())
            addProperty("application_install_date", "0")   // days since this task
            addProperty("total_spin", "0"); addProperty("total_life", "0")
        })
    }

    private fun applyPromo(p: Map<String, String>): Reply {
        val (promo, off) = promo(p.getValue("promo_code").trim(), p.getValue("type"), p.getValue("amount"))
        return ok("Promo code ${promo.get("promo_code").asString} applied: you save Rs. ${money(off)}", promo)
    }

    /** The promo [code] checked for a recharge of [type] and [amountText]: the code and the rupees it takes off. */
    private fun promo(code: String, type: String, amountText: String): Pair<JsonObject, Double> {
        if (code.isEmpty()) throw ApiError(422, "The given data was invalid.", mapOf("promo_code" to "Please enter a promo code"))
        val promo = promoCodes.firstOrNull { it.get("promo_code").asString.equals(code, true) } ?: throw ApiError(404, "Invalid promo code")
        val name = promo.get("promo_code").asString
        if (promo.get("type").asString != type) throw ApiError(400, "Promo code $name is not valid for this recharge")
        val amount = amountText.trim().toDoubleOrNull()
            ?: throw ApiError(422, "The given data was invalid.", mapOf("amount" to "Please enter an amount"))
        val min = promo.get("min_transaction").asString.toDoubleOrNull() ?: 0.0
        if (amount < min) throw ApiError(400, "Promo code $name needs a recharge of at least Rs. ${money(min)}")
        val value = promo.get("amount").asString.toDoubleOrNull() ?: 0.0
        return promo to if (promo.get("is_per").asString == "1") amount * value / 100 else value
    }

    // ---- helpers ----

    private fun newUser(email: String, googleId: String, name: String): User {
        val u = User(nextId++, email, googleId, name.ifEmpty { email.substringBefore('@') })
        val letters = u.name.filter { it.isLetter() }.uppercase(Locale.US).take(4).padEnd(4, 'X')
        u.referCode = letters + (1000 + u.id)
        userList += u
        return u
    }

    private fun loginModel(u: User) = JsonObject().apply {
        addProperty("name", u.name); addProperty("device_token", u.deviceToken); addProperty("last_login", u.lastLogin)
        addProperty("token", u.token); addProperty("avatar", u.avatar); addProperty("avatar_file", u.avatarFile)
        addProperty("email", u.email); addProperty("gender", u.gender); addProperty("dob", u.dob)
        addProperty("reward_points", u.points.toString()); addProperty("refer_code", u.referCode)
    }

    private fun credit(u: User, points: Long, message: String) {
        u.points += points
        wallet += WalletEntry(nextId++, u.id, message, "1", points, now())
    }

    private fun debit(u: User, points: Long, message: String) {
        u.points -= points
        wallet += WalletEntry(nextId++, u.id, message, "0", points, now())
    }

    private fun record(u: User?, kind: String, fields: Map<String, String>): Record =
        Record(nextId++, u?.id ?: 0, kind, fields.toMap() + ("account" to (u?.email ?: ""))).also { recordList += it }

    private fun required(p: Map<String, String>, vararg fields: Pair<String, String>): MutableMap<String, String> {
        val errors = LinkedHashMap<String, String>()
        fields.forEach { (k, msg) -> if (p.getValue(k).isBlank()) errors[k] = msg }
        return errors
    }

    private fun rate() = settings["star_point_per_rs"]?.toDoubleOrNull() ?: 1000.0
    private fun long(s: String?) = s?.trim()?.toDoubleOrNull()?.roundToLong() ?: 0L
    private fun money(d: Double) = if (d == Math.floor(d)) d.toLong().toString() else String.format(Locale.US, "%.2f", d)
    private fun today() = LocalDate.now().toEpochDay().toInt()
    private fun now() = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(Date())
    private fun newToken() = UUID.randomUUID().toString().replace("-", "")
    private fun array(list: List<JsonObject>) = JsonArray().apply { list.forEach { add(it) } }
    private fun without(o: JsonObject, key: String) = o.deepCopy().apply { remove(key) }

    /** The parts of a multipart/form-data body. */
    private fun multipart(body: ByteArray, boundary: String): List<Part> {
        val delimiter = "--$boundary".toByteArray(Charsets.ISO_8859_1)
        val parts = mutableListOf<Part>()
        var start = indexOf(body, delimiter, 0)
        while (start >= 0) {
            val headerStart = start + delimiter.size + 2   // skip CRLF (or "--" at the end)
            val next = indexOf(body, delimiter, headerStart)
            if (next < 0) break
            val headerEnd = indexOf(body, "\r\n\r\n".toByteArray(), headerStart)
            if (headerEnd in 0 until next) {
                val headers = String(body, headerStart, headerEnd - headerStart, Charsets.ISO_8859_1)
                val disposition = headers.lines().firstOrNull { it.startsWith("Content-Disposition", true) } ?: ""
                val name = Regex("[; ]name=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
                val filename = Regex("filename=\"([^\"]*)\"").find(disposition)?.groupValues?.get(1) ?: ""
                parts += Part(name, filename, body.copyOfRange(headerEnd + 4, maxOf(headerEnd + 4, next - 2)))
            }
            start = next
        }
        return parts
    }

    private fun indexOf(data: ByteArray, pattern: ByteArray, from: Int): Int {
        outer@ for (i in from..data.size - pattern.size) {
            for (j in pattern.indices) if (data[i + j] != pattern[j]) continue@outer
            return i
        }
        return -1
    }

    private companion object {
        /** A solid 8x8 PNG, served for the seed's image URLs; its colour comes from the file name, so that neighbouring images differ. */
        fun png(name: String): ByteArray {
            val image = BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB)
            val rgb = Color.HSBtoRGB(((name.hashCode().toLong() and 0xffffffffL) * 0.618034 % 1.0).toFloat(), 0.6f, 0.85f)
            for (x in 0 until 8) for (y in 0 until 8) image.setRGB(x, y, rgb)
            return ByteArrayOutputStream().also { ImageIO.write(image, "png", it) }.toByteArray()
        }
    }
}
