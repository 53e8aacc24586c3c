#!/usr/bin/env python3
# Stand-in for the app's servers (app update, manuals, firmware, shopping mall): writes the small
# files they serve and the JSON answers that point at them (sizes and MD5s read from the files).
# Laid out as <original host>/<original path>, for a static file server on loopback with the
# system property http.hostOverride=127.0.0.1:8765 (see stubs/java/com/zhouyou/http/EasyHttp.java):
#   python3 -m http.server 8765 --bind 127.0.0.1 --directory stubs/data
# Run again after changing anything here: python3 stubs/data/make_data.py
import hashlib, io, json, os, struct, zipfile, zlib

ROOT = os.path.dirname(os.path.abspath(__file__))
APP = "http://www.appserver.example/truckElves"
FIRMWARE = "https://www.firmware.example/truckElves"
MALL = "https://www.mall.example/shoppingMall"


def write(url_path, data):
    """url_path is host/path as in the app's URL; data bytes or an object to write as JSON."""
    if not isinstance(data, bytes):
        data = (json.dumps(data, ensure_ascii=False, indent=2) + "\n").encode("utf-8")
    path = os.path.join(ROOT, *url_path.split("/"))
    os.makedirs(os.path.dirname(path), exist_ok=True)
    with open(path, "wb") as f:
        f.write(data)
    return data


def local(url):
    return url.split("://", 1)[1]


def pdf(title):
    """A one-page PDF showing title, with a correct cross-reference table."""
    text = "BT /F1 18 Tf 50 780 Td (%s) Tj ET" % title
    objects = [
        "<< /Type /Catalog /Pages 2 0 R >>",
        "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
        "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R"
        " /Resources << /Font << /F1 5 0 R >> >> >>",
        "<< /Length %d >>\nstream\n%s\nendstream" % (len(text), text),
        "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
    ]
    out = io.BytesIO()
    out.write(b"%PDF-1.4\n")
    offsets = []
    for i, body in enumerate(objects, 1):
        offsets.append(out.tell())
        out.write(("%d 0 obj\n%s\nendobj\n" % (i, body)).encode("latin-1"))
    xref = out.tell()
    out.write(("xref\n0 %d\n0000000000 65535 f \n" % (len(objects) + 1)).encode())
    for off in offsets:
        out.write(("%010d 00000 n \n" % off).encode())
    out.write(("trailer\n<< /Size %d /Root 1 0 R >>\nstartxref\n%d\n%%%%EOF\n"
               % (len(objects) + 1, xref)).encode())
    return out.getvalue()


def png(width, height, rgb):
    """A solid-colour RGB PNG."""
    def chunk(kind, body):
        return struct.pack(">I", len(body)) + kind + body + struct.pack(">I", zlib.crc32(kind + body))
    rows = b"".join(b"\x00" + bytes(rgb) * width for _ in range(height))
    return (b"\x89PNG\r\n\x1a\n"
            + chunk(b"IHDR", struct.pack(">IIBBBBB", width, height, 8, 2, 0, 0, 0))
            + chunk(b"IDAT", zlib.compress(rows, 9)) + chunk(b"IEND", b""))


def apk():
    """A zip standing in for the APK (fixed timestamps, so the MD5 stays the same)."""
    out = io.BytesIO()
    with zipfile.ZipFile(out, "w", zipfile.ZIP_DEFLATED) as z:
        for name, body in (("AndroidManifest.xml", "placeholder manifest of Truck Elves 1.1.0\n"),
                           ("classes.dex", "placeholder dex\n")):
            info = zipfile.ZipInfo(name, date_time=(2024, 1, 1, 0, 0, 0))
            info.compress_type = zipfile.ZIP_DEFLATED
            z.writestr(info, body)
    return out.getvalue()


def firmware(size, version):
    """size bytes: "HGCS", the version (2 bytes little-endian), then a repeatable byte pattern."""
    head = b"HGCS" + struct.pack("<H", version)
    body = bytearray()
    seed = b"truck elves firmware %d" % version
    while len(head) + len(body) < size:
        seed = hashlib.sha256(seed).digest()
        body += seed
    return (head + bytes(body))[:size]


def md5(data):
    return hashlib.md5(data).hexdigest()


# App update: versionCode 2, offered to builds whose versionCode is lower.
apk_url = APP + "/apk/TruckElves.apk"
apk_bytes = write(local(apk_url), apk())
write(local(APP + "/json/app"), {
    "code": 0, "msg": "success", "updateStatus": 1,
    "versionCode": 2, "versionName": "1.1.0",
    "modifyContentEN": ["Faster connection to the truck module", "Firmware upgrade screen reworked"],
    "modifyContentZH": ["连接车模模块更快", "固件升级界面改版"],
    "downloadUrl": apk_url, "size": len(apk_bytes), "md5": md5(apk_bytes)})

# Manuals.
for key, name, title in (("EuroManual", "manual_euro.pdf", "Truck Elves manual (EURO)"),
                         ("AmericanManual", "manual_american.pdf", "Truck Elves manual (American)")):
    url = APP + "/manual/" + name
    data = write(local(url), pdf(title))
    write(local(APP + "/json/" + key), {
        "code": 0, "msg": "success", "updateStatus": 1, "versionCode": 3, "versionName": "1.2",
        "modifyContent": title, "downloadUrl": url, "manualSize": len(data), "manualMd5": md5(data)})

# Firmware of the light and sound module.
fw_version = 110
fw_url = FIRMWARE + "/firmware/hgcs_110.gtp"
fw_bytes = write(local(fw_url), firmware(4096, fw_version))
write(local(FIRMWARE + "/json/firmware"), {
    "code": 0, "msg": "success", "updateStatus": 1,
    "versionCode": fw_version, "versionName": "V1.1.0",
    "modifyContentEN": ["Smoother throttle response", "New horn sound"],
    "modifyContentZH": ["油门响应更平顺", "新增喇叭音效"],
    "downloadUrl": fw_url, "size": len(fw_bytes), "md5": md5(fw_bytes)})

# Shopping mall: one placeholder image, goods pages 1 and 2 with items, page 3 empty.
img_url = MALL + "/img/placeholder.png"
write(local(img_url), png(64, 64, (0xE0, 0x60, 0x20)))


def goods(i, name, price, sell_off, sold):
    asin = "B0TRUCK%03d" % i
    return {"name": name, "id": i, "url": "https://www.amazon.example/dp/" + asin, "asin": asin,
            "imgs": [img_url], "price": price, "quantitySold": sold, "imageCode": 1,
            "platform": "Amazon", "brand": "Truck Elves", "currency": "$",
            "sellOff": sell_off, "discountPrice": round(price * (1 - sell_off), 2) if sell_off else 0.0}


page1 = [goods(1, "Light and sound module", 59.99, 0.0, 120),
         goods(2, "LED light bar 12 pcs", 19.5, 0.2, 310),
         goods(3, "Speaker 8 ohm", 12.0, 0.0, 95),
         goods(4, "ESC 60A", 45.0, 0.1, 64),
         goods(5, "SBUS receiver", 29.9, 0.0, 48)]
page2 = [goods(6, "Smoke generator", 34.0, 0.0, 22),
         goods(7, "Battery 2S 5000mAh", 39.99, 0.15, 77),
         goods(8, "Cable set", 6.5, 0.0, 410)]
for page, items in ((1, page1), (2, page2), (3, [])):
    write(local(MALL + "/json/amazon/goods%d" % page), {"code": 0, "msg": "success", "result": items})

write(local(MALL + "/json/Discounts"), {
    "code": 0, "msg": "success", "sellStatus": 0,
    "result": [{"id": 1, "goods": page1[1], "imgUrl": img_url, "imgCode": 1,
                "imgWidth": 64, "imgHeight": 64, "title": "LED light bar",
                "content": "20% off this week", "btnString": "Buy now", "dialogMode": 0}]})
