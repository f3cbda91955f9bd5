/*
 * A stand-in for the app's own HTTP server (the API of net/api/ApiServe.kt at EnvType.ONLINE's
 * URL), because that server can't be reached here. Plain HTTP on 127.0.0.1; every answer is
 * computed from the catalogue file (stubs/server/catalogue.json by default) and the request.
 * The app is pointed at it with the JVM system property -Dzd.api.baseUrl=<baseUrl>.
 * It also serves a solid-colour PNG for any /img/ path and a small HTML page for any /page/ path,
 * so that the catalogue's image and jump URLs (paths starting with "/") resolve on this server.
 */
package com.sylelio.zd.stubserver

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.ByteArrayOutputStream
import java.io.DataOutputStream
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.nio.ByteBuffer
import java.security.SecureRandom
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CountDownLatch
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.zip.CRC32
import java.util.zip.DeflaterOutputStream

class StubServer(port: Int = 0, catalogue: File = DEFAULT_CATALOGUE) {

    /** One API call that reached the server; body is null for the GET. */
    data class Request(val path: String, val body: JsonObject?, val sessionId: String?)

    private val gson = Gson()
    @Volatile
    private var data: Catalogue = read(catalogue)
    private val http: HttpServer = HttpServer.create(InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0)
    private val executor: ExecutorService = Executors.newCachedThreadPool { Thread(it, "stub-server").apply { isDaemon = true } }
    private val random = SecureRandom()
    private val sessions = ConcurrentHashMap<String, String>() // sessionId -> phone
    private val codes = ConcurrentHashMap<String, String>() // phone -> last code sent
    private val recent = ArrayList<Request>()

    val baseUrl: String = "http://127.0.0.1:${http.address.port}/"

    /** The last API calls, oldest first (at most 100). */
    val requests: List<Request> get() = synchronized(recent) { recent.toList() }

    fun lastRequest(path: String): Request? = requests.lastOrNull { it.path == path }

    /** API paths that answer HTTP 500, so that the app's error paths can be reached. */
    @Volatile
    var failing: Set<String> = emptySet()

    /** Runs on the server's thread as each API call arrives, before it is answered: a test can hold an answer back. */
    @Volatile
    var onRequest: (Request) -> Unit = {}

    /** Replaces the catalogue that the answers are computed from. */
    fun load(catalogue: File) {
        data = read(catalogue)
    }

    private fun read(catalogue: File): Catalogue = catalogue.reader(Charsets.UTF_8).use { gson.fromJson(it, Catalogue::class.java) }

    /** The last code "sent by SMS" to this phone. */
    fun lastCode(phone: String): String? = codes[phone]

    private val routes: Map<String, (JsonObject, String?) -> Map<String, Any?>> = mapOf(
        "a/user/v1/code.json" to { b, _ -> sendCode(b.str("phone")) },
        "a/user/v1/login.json" to { b, _ -> login(b.str("phone"), b.str("verificationCode")) },
        "a/user/v1/logout.json" to { _, s -> userCall(s) { s?.let { sessions.remove(it) }; true } },
        "a/user/v1/homepage.json" to { _, s -> userCall(s) { mineInfo(it) } },
        "a/user/v1/phone.json" to { _, _ -> ok(data.servicePhone) },
        "a/order/document/judgeDocument" to { _, s -> userCall(s) { orderAuth(it?.order) } },
        "a/appVersion/v1/getVersion.json" to { _, _ -> ok(data.versions) },
        "a/home/v2/homeInfo.json" to { b, _ -> homeInfo(b.getAsJsonArray("positionNos")?.map { it.asString }) },
        "a/home/v1/spuList.json" to { b, _ -> search(b.str("paramKey")) },
        "a/product/spu/v1/list/easyRepayment.json" to { b, _ -> productList(b, 1) },
        "a/product/spu/v1/list/freeReplace.json" to { b, _ -> productList(b, 2) },
        "a/product/spu/v1/list/querySpuForSp.json" to { b, _ -> productList(b, null) },
        "a/product/spu/v1/list.json" to { b, _ -> productList(b, null) },
        "a/resource/v1/spuCondition.json" to { _, _ -> conditions(null) },
        "a/resource/v1/spuConditionWithFinancePlan.json" to { _, _ -> conditions(2) },
        GET_LOCATION to { _, _ -> locations() }
    )

    fun start(): StubServer {
        http.executor = executor
        http.createContext("/") { ex ->
            try {
                handle(ex)
            } catch (e: Exception) {
                e.printStackTrace()
                runCatching { send(ex, 500, "text/plain", "${e.message}".toByteArray()) }
            } finally {
                ex.close()
            }
        }
        http.start()
        return this
    }

    fun stop() {
        http.stop(0)
        executor.shutdown()
    }

    private fun handle(ex: HttpExchange) {
        val path = ex.requestURI.path.removePrefix("/")
        when {
            path.startsWith("img/") -> return send(ex, 200, "image/png", png(path))
            path.startsWith("page/") -> return send(ex, 200, "text/html; charset=utf-8", page("/$path").toByteArray())
        }
        val route = routes[path] ?: return send(ex, 404, "text/plain", "no such path".toByteArray())
        if (ex.requestMethod != (if (path == GET_LOCATION) "GET" else "POST")) {
            return send(ex, 405, "text/plain", "wrong method".toByteArray())
        }
        val text = ex.requestBody.reader(Charsets.UTF_8).readText()
        val body = if (path == GET_LOCATION) null else if (text.isBlank()) JsonObject() else {
            try {
                JsonParser.parseString(text).asJsonObject
            } catch (e: Exception) {
                return send(ex, 400, "text/plain", "body is not a JSON object".toByteArray())
            }
        }
        val session = body?.str("sessionId")?.takeIf { it.isNotEmpty() }
        val request = Request(path, body, session)
        synchronized(recent) {
            recent.add(request)
            if (recent.size > 100) recent.removeAt(0)
        }
        println("[stub-server] ${ex.requestMethod} $path session=$session")
        onRequest(request)
        if (path in failing) return send(ex, 500, "text/plain", "failing".toByteArray())
        send(ex, 200, "application/json; charset=utf-8", gson.toJson(route(body ?: JsonObject(), session)).toByteArray())
    }

    private fun send(ex: HttpExchange, status: Int, type: String, bytes: ByteArray) {
        ex.responseHeaders.add("Content-Type", type)
        ex.sendResponseHeaders(status, bytes.size.toLong())
        ex.responseBody.write(bytes)
    }

    // ---- users and sessions

    private fun sendCode(phone: String?): Map<String, Any?> {
        if (phone == null || !phone.matches(Regex("1\\d{10}"))) return fail("400", "请输入正确的手机号")
        val code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000))
        codes[phone] = code
        println("[stub-server] SMS to $phone: code $code")
        return ok(true)
    }

    private fun login(phone: String?, code: String?): Map<String, Any?> {
        if (phone == null || code == null || codes[phone] != code) return fail("400", "验证码错误")
        val session = UUID.randomUUID().toString().replace("-", "")
        sessions[session] = phone
        return ok(mapOf("phone" to phone, "sessionId" to session))
    }

    /** No session answers as a guest (null user); an unknown or ended one answers "511". */
    private fun userCall(session: String?, answer: (User?) -> Any?): Map<String, Any?> {
        if (session == null) return ok(answer(null))
        val phone = sessions[session] ?: return fail(SESSION_INVALID, "登录已失效，请重新登录")
        return ok(answer(data.users.firstOrNull { it.phone == phone } ?: User(phone = phone)))
    }

    private fun mineInfo(user: User?): Map<String, Any?> {
        val order = user?.order
        val car = order?.let { car(it.spuNo) }
        return mapOf(
            "phone" to user?.phone, "userName" to user?.userName, "userNo" to user?.userNo,
            "sex" to user?.sex, "address" to user?.address,
            "calculatorH5Url" to url(data.calculatorUrl),
            "orderOrRiskState" to order?.let { it.riskState == RISK_PASSED },
            "businessFeatureDTO" to mapOf(
                "hasOngoingOrder" to (order != null),
                "orderInfoDTO" to if (order == null || car == null) null else
                    mapOf("orderState" to order.orderState, "spuInfoDTO" to spuInfo(car), "jumpOrderDetailUrl" to url(order.detailUrl)),
                "servicePhoneDTO" to mapOf("customerServicePhone" to data.servicePhone),
                "orderRiskDTO" to order?.let {
                    mapOf("jumpLink" to url(it.documentUrl), "orderId" to it.orderId,
                        "riskState" to it.riskState, "riskStateDesc" to RISK_STATES.getOrNull(it.riskState))
                }
            )
        )
    }

    /** Documents are asked for while the risk state is 3 (资质修改) or 4 (待补充数据). */
    private fun orderAuth(order: Order?) = mapOf(
        "isNeedSubmit" to (order?.riskState == 3 || order?.riskState == 4),
        "riskState" to order?.riskState, "riskStateDesc" to order?.let { RISK_STATES.getOrNull(it.riskState) },
        "documentRemind" to order?.documentRemind, "jumpLink" to url(order?.documentUrl), "orderId" to order?.orderId
    )

    // ---- cars

    private fun car(spuNo: String?) = data.cars.firstOrNull { it.spuNo == spuNo }

    private fun productList(b: JsonObject, product: Int?): Map<String, Any?> {
        val price = b.range("priceRange")
        val monthly = b.range("payMonthlyRange")
        val displacement = b.range("engineDisplacementRange")
        val cars = data.cars.filter { c ->
            (product == null || c.financeProduct == product) &&
                    (b.str("brand").isNullOrEmpty() || c.brand == b.str("brand")) &&
                    soldIn(c, b.str("provinceCityString")) &&
                    (b.int("style") == null || c.style == b.int("style")) &&
                    (b.int("energyType") == null || c.energyType == b.int("energyType")) &&
                    (price == null || price.contains(c.guidePrice / 10000.0)) &&
                    (monthly == null || monthly.contains(c.payPerMonth.toDouble())) &&
                    (displacement == null || displacement.contains(c.displacement?.toDoubleOrNull()))
        }
        // Like a server with no page to give, nothing found answers data null.
        if (cars.isEmpty()) return ok(null)
        val limit = data.pageSize
        val pageNo = maxOf(b.int("pageNo") ?: 1, 1)
        val offset = (pageNo - 1) * limit
        return ok(mapOf("current" to pageNo, "limit" to limit, "offset" to offset,
            "pages" to (cars.size + limit - 1) / limit, "records" to cars.drop(offset).take(limit).map { sourceInfo(it) }))
    }

    /** "prov#city", "prov", or "0"/none for the whole country; nationwide cars are sold everywhere. */
    private fun soldIn(c: Car, where: String?): Boolean {
        if (where.isNullOrEmpty() || where == "0" || c.nationwide) return true
        val prov = where.substringBefore('#').toIntOrNull()
        val city = where.substringAfter('#', "").toIntOrNull()
        return c.cities.any { id ->
            if (city != null) id == city else data.regions.any { it.id == prov && it.cities.any { ct -> ct.id == id } }
        }
    }

    private fun conditions(product: Int?): Map<String, Any?> {
        val cars = data.cars.filter { product == null || it.financeProduct == product }
        return ok(mapOf(
            "brandGroups" to data.brands.filter { b -> cars.any { it.brand == b.name } }.sortedBy { it.letter }
                .groupBy { it.letter }.map { (letter, brands) ->
                    mapOf("brandLetter" to letter,
                        "brands" to brands.map { mapOf("brand" to it.name, "brandLogo" to url(it.logo), "brandLetter" to letter) })
                },
            "carStyles" to data.styles.filter { s -> cars.any { it.style == s.key } },
            "energyTypes" to data.energies.filter { e -> cars.any { it.energyType == e.key } },
            "engineDisplacementRanges" to data.displacementRanges
                .filter { r -> cars.any { r.contains(it.displacement?.toDoubleOrNull()) } }.map { it.json() },
            "priceRanges" to data.priceRanges.filter { r -> cars.any { r.contains(it.guidePrice / 10000.0) } }.map { it.json() },
            "payMonthlyRanges" to data.payMonthlyRanges
                .filter { r -> cars.any { r.contains(it.payPerMonth.toDouble()) } }.map { it.json() }
        ))
    }

    private fun locations() = ok(listOf(mapOf("currentId" to 0, "currentName" to "全国")) + data.regions.map { p ->
        mapOf("currentId" to p.id, "currentName" to p.name, "initial" to p.initial, "childItems" to p.cities.map {
            mapOf("currentId" to it.id, "currentName" to it.name, "fatherId" to p.id, "fatherName" to p.name, "initial" to it.initial)
        })
    })

    private fun search(key: String?): Map<String, Any?> {
        val k = key?.trim().orEmpty()
        return ok(if (k.isEmpty()) emptyList() else data.cars
            .filter { c -> listOf(c.brand, c.series, c.model).any { it.contains(k, ignoreCase = true) } }
            .map { mapOf("brand" to it.brand, "series" to it.series, "model" to it.model, "skipUrl" to url(it.jumpUrl), "spuNo" to it.spuNo) })
    }

    private fun homeInfo(asked: List<String>?): Map<String, Any?> = ok(mapOf(
        "appSpuItemDTO" to car(data.home.eggSpuNo)?.let { sourceInfo(it) },
        "positionVOS" to data.home.positions.filter { asked == null || it.positionNo in asked }.map { p ->
            val elements = p.elements.mapNotNull { e -> car(e.spuNo)?.let { e to it } }
            mapOf("positionId" to data.home.positions.indexOf(p) + 1L, "positionNo" to p.positionNo, "positionName" to p.positionName,
                "mainTitle" to p.mainTitle, "subtitle" to p.subtitle, "content" to p.content, "version" to 1,
                "imgUrl" to url(p.imgUrl), "detailImgUrl" to url(p.imgUrl), "skipUrl" to url(p.skipUrl), "elementNum" to elements.size,
                "homeElementVOS" to elements.mapIndexed { i, (e, c) ->
                    mapOf("id" to i + 1L, "elementType" to 1, "financialType" to c.financeProduct,
                        "imgUrl" to url(e.imgUrl ?: c.image), "skipUrl" to url(e.skipUrl ?: c.jumpUrl), "homeSpuVO" to mapOf(
                            "spuNo" to c.spuNo, "spuName" to "${c.brand} ${c.series}", "brand" to c.brand, "series" to c.series,
                            "model" to c.model, "guidePrice" to "${c.guidePrice}", "firstPay" to "${c.firstPay}",
                            "firstPayDesc" to "首付${money(c.firstPay)}", "periodPay" to "${c.payPerMonth}",
                            "periodPayDesc" to "月供${money(c.payPerMonth)}"))
                })
        }
    ))

    private fun sourceInfo(c: Car) = mapOf(
        "spuNo" to c.spuNo, "spuImgHead" to url(c.image), "brand" to c.brand, "series" to c.series, "model" to c.model,
        "guidePrice" to "${c.guidePrice}", "firstPay" to "${c.firstPay}", "firstPayTitle" to "首付", "firstPayDesc" to money(c.firstPay),
        "payPerMonth" to "${c.payPerMonth}", "payPerMonthTitle" to "月供", "payPerMonthDesc" to money(c.payPerMonth),
        "isCountryArea" to c.nationwide, "jumpUrl" to url(c.jumpUrl)
    )

    private fun spuInfo(c: Car) = mapOf(
        "spuNo" to c.spuNo, "brand" to c.brand, "brandLogo" to (url(data.brands.firstOrNull { it.name == c.brand }?.logo) ?: ""),
        "series" to c.series, "model" to c.model, "modelCombine" to "${c.brand} ${c.series} ${c.model}",
        "guidePrice" to c.guidePrice, "guidePriceDesc" to "指导价${money(c.guidePrice)}", "onlineState" to 1, "style" to c.style
    )

    private fun money(yuan: Int) =
        if (yuan >= 10000) "${String.format(Locale.ROOT, "%.2f", yuan / 10000.0).trimEnd('0').trimEnd('.')}万" else "${yuan}元"

    /** Catalogue paths starting with "/" are served here. */
    private fun url(u: String?) = if (u != null && u.startsWith("/")) baseUrl + u.substring(1) else u

    // ---- pages and images

    private fun page(path: String): String {
        val car = car(path.removePrefix("/page/spu/"))
        val title = data.pages[path] ?: car?.let { "${it.brand} ${it.series}" } ?: path
        val text = car?.let { "${it.model}<br>指导价${money(it.guidePrice)} 首付${money(it.firstPay)} 月供${money(it.payPerMonth)}" } ?: ""
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>$title</title></head><body><h1>$title</h1><p>$text</p></body></html>"
    }

    /** A 160x100 PNG of one colour taken from the path. */
    private fun png(path: String): ByteArray {
        val h = path.hashCode()
        val pixel = byteArrayOf((96 + (h and 0x7f)).toByte(), (96 + (h shr 8 and 0x7f)).toByte(), (96 + (h shr 16 and 0x7f)).toByte())
        val raw = ByteArrayOutputStream()
        repeat(100) { raw.write(0); repeat(160) { raw.write(pixel) } }
        val idat = ByteArrayOutputStream().also { o -> DeflaterOutputStream(o).use { it.write(raw.toByteArray()) } }.toByteArray()
        val out = ByteArrayOutputStream()
        val d = DataOutputStream(out)
        d.write(byteArrayOf(-119, 80, 78, 71, 13, 10, 26, 10))
        fun chunk(type: String, body: ByteArray) {
            val typed = type.toByteArray() + body
            d.writeInt(body.size)
            d.write(typed)
            d.writeInt(CRC32().apply { update(typed) }.value.toInt())
        }
        chunk("IHDR", ByteBuffer.allocate(13).putInt(160).putInt(100).put(8).put(2).put(0).put(0).put(0).array())
        chunk("IDAT", idat)
        chunk("IEND", ByteArray(0))
        return out.toByteArray()
    }

    private fun ok(data: Any?) = mapOf("code" to "200", "data" to data, "message" to "success", "success" to true)

    private fun fail(code: String, message: String) = mapOf("code" to code, "message" to message, "success" to false)

    private fun JsonObject.str(name: String) = get(name)?.takeIf { it.isJsonPrimitive }?.asString

    private fun JsonObject.int(name: String) = str(name)?.toIntOrNull()

    private fun JsonObject.range(name: String) = get(name)?.takeIf { it.isJsonObject }?.let { gson.fromJson(it, Range::class.java) }

    companion object {
        val DEFAULT_CATALOGUE = File("stubs/server/catalogue.json")
        const val SESSION_INVALID = "511"
        private const val GET_LOCATION = "a/location/querySpuAreaLocation.json"
        private const val RISK_PASSED = 1
        private val RISK_STATES = listOf("审核中", "审核通过", "审核拦截", "资质修改", "待补充资料", "订单待审核")
    }
}

// ---- the catalogue file's shape (every field has a default, so Gson keeps it when absent)

private class Catalogue(
    val pageSize: Int = 10, val servicePhone: String = "", val calculatorUrl: String? = null,
    val versions: List<Version> = emptyList(), val styles: List<Kv> = emptyList(), val energies: List<Kv> = emptyList(),
    val priceRanges: List<Range> = emptyList(), val payMonthlyRanges: List<Range> = emptyList(),
    val displacementRanges: List<Range> = emptyList(), val brands: List<Brand> = emptyList(),
    val regions: List<Region> = emptyList(), val cars: List<Car> = emptyList(), val home: Home = Home(),
    val pages: Map<String, String> = emptyMap(), val users: List<User> = emptyList()
)

private class Version(val title: String? = null, val version: String? = null, val forcedUpdate: Boolean? = null, val platform: Int? = null)

private class Kv(val key: Int = 0, val value: String? = null)

/** A range of values; an absent side is open-ended. rangeDesc is made from the values. */
private class Range(
    val leftValue: String? = null, val leftClosed: Boolean = true,
    val rightValue: String? = null, val rightClosed: Boolean = false, val unitDesc: String = ""
) {
    fun contains(v: Double?): Boolean {
        val l = leftValue?.toDoubleOrNull()
        val r = rightValue?.toDoubleOrNull()
        return v != null && (l == null || v > l || (leftClosed && v == l)) && (r == null || v < r || (rightClosed && v == r))
    }

    fun json() = mapOf("leftClosed" to leftClosed, "leftValue" to leftValue, "rightClosed" to rightClosed,
        "rightValue" to rightValue, "unitDesc" to unitDesc, "rangeDesc" to when {
            leftValue == null -> "$rightValue${unitDesc}以下"
            rightValue == null -> "$leftValue${unitDesc}以上"
            else -> "$leftValue-$rightValue$unitDesc"
        })
}

private class Brand(val name: String = "", val letter: String = "#", val logo: String? = null)

private class City(val id: Int = 0, val name: String = "", val initial: String? = null)

private class Region(val id: Int = 0, val name: String = "", val initial: String? = null, val cities: List<City> = emptyList())

/** Prices in yuan; financeProduct 1 轻松还, 2 随意换; sold in the cities by id, or nationwide. */
private class Car(
    val spuNo: String = "", val brand: String = "", val series: String = "", val model: String = "",
    val guidePrice: Int = 0, val firstPay: Int = 0, val payPerMonth: Int = 0, val financeProduct: Int = 1,
    val style: Int = 0, val energyType: Int = 0, val displacement: String? = null,
    val nationwide: Boolean = false, val cities: List<Int> = emptyList(), val image: String? = null, val jumpUrl: String? = null
)

private class Element(val spuNo: String = "", val imgUrl: String? = null, val skipUrl: String? = null)

private class Position(
    val positionNo: String = "", val positionName: String? = null, val mainTitle: String? = null, val subtitle: String? = null,
    val content: String? = null, val imgUrl: String? = null, val skipUrl: String? = null, val elements: List<Element> = emptyList()
)

private class Home(val eggSpuNo: String? = null, val positions: List<Position> = emptyList())

private class Order(
    val orderId: Long = 0, val spuNo: String = "", val orderState: String = "", val riskState: Int = 0,
    val documentRemind: String? = null, val detailUrl: String? = null, val documentUrl: String? = null
)

private class User(
    val phone: String = "", val userName: String? = null, val userNo: String? = null, val sex: String? = null,
    val address: String? = null, val order: Order? = null
)

/** args: [port (0 = pick)] [catalogue path]. Starts the server and blocks. */
fun main(args: Array<String>) {
    val server = StubServer(args.getOrNull(0)?.toInt() ?: 0, args.getOrNull(1)?.let { File(it) } ?: StubServer.DEFAULT_CATALOGUE).start()
    println("[stub-server] serving ${server.baseUrl} (run the app with -Dzd.api.baseUrl=${server.baseUrl})")
    Runtime.getRuntime().addShutdownHook(Thread { server.stop() })
    CountDownLatch(1).await()
}
