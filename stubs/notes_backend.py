"""Local stand-in for the Notes backend (https://notes.example/ is not reachable here).

A small working replacement, Python 3 standard library only, state in memory (lost on exit).
It accepts the unsigned, JWT-shaped Google ID tokens made by LocalGoogleAccountProvider (the
signature is not checked), keeps users, notes, uploaded audio, shares (one per user per 14 days),
phone verification codes ("sent" by printing "SMS to <phone>: <code>" on stdout), contacts and
device tokens. Binds 127.0.0.1 only.

    python3 stubs/notes_backend.py [port]        # default 8080; the app then uses
                                                 # -Dnotes.baseUrl=http://127.0.0.1:<port>/
"""
import base64, json, math, mimetypes, os, re, secrets, sys, threading, time
from datetime import datetime, timezone
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

COOLDOWN_DAYS = 14
PAGE_SIZE = 10
AUDIO_TYPES = {".m4a": "audio/mp4", ".mp4": "audio/mp4", ".aac": "audio/aac", ".3gp": "audio/3gpp",
               ".amr": "audio/amr", ".ogg": "audio/ogg", ".opus": "audio/ogg", ".mp3": "audio/mpeg",
               ".wav": "audio/wav", ".webm": "audio/webm", ".flac": "audio/flac"}

lock = threading.Lock()
users = {}          # id -> {"id", "name", "email", "phone", "phone_verified", "sub"}
tokens = {}         # bearer token -> user id
notes = {}          # note id -> {"owner": user id, "note": Note JSON}
audio = {}          # file name -> (bytes, content type)
shares = []         # {"note_id", "sender", "recipient", "recipient_phone", "at" (ms), "note"}
codes = {}          # (user id, normalised phone) -> 6-digit code
contacts = {}       # user id -> [{"name", "phone"}]
device_tokens = {}  # user id -> set of tokens


class HttpError(Exception):
    def __init__(self, status, message, **extra):
        super().__init__(message)
        self.status, self.body = status, {"message": message, **extra}


def norm(phone):
    """Digits only, last 10 digits: "+1 (415) 555-0123" and "4155550123" compare equal."""
    return re.sub(r"\D", "", phone or "")[-10:]


def auth_user(user):
    return {k: user[k] for k in ("id", "name", "email", "phone", "phone_verified")}


def user_by_phone(phone):
    key = norm(phone)
    return next((u for u in users.values() if key and u["phone_verified"] and norm(u["phone"]) == key), None)


def cooldown(uid, now):
    """(can_share, next allowed time in seconds or None) from the caller's latest share."""
    last = max((s["at"] for s in shares if s["sender"] == uid), default=None)
    if last is None:
        return True, None
    next_at = last / 1000 + COOLDOWN_DAYS * 86400
    return now >= next_at, (next_at if now < next_at else None)


def iso_date(seconds):
    return datetime.fromtimestamp(seconds, timezone.utc).date().isoformat()


def wait_message(next_at):
    return f"You can share one note every {COOLDOWN_DAYS} days. Next share allowed on {iso_date(next_at)}"


def shared_note(share):
    note = notes.get(share["note_id"], {}).get("note") or share["note"]
    sender = users[share["sender"]]
    return {"id": note["id"], "title": note.get("title"), "body": note.get("body"),
            "audio_url": note.get("audioUri"), "contact_name": note.get("contactName"),
            "contact_phone_number": note.get("contactPhoneNumber"), "sender_name": sender["name"],
            "sender_phone": sender["phone"], "shared_at": share["at"]}


def parse_multipart(content_type, body):
    """The parts of a multipart/form-data body as (headers dict, bytes)."""
    m = re.search(r'boundary="?([^";]+)"?', content_type or "")
    if not m:
        raise HttpError(400, "Missing multipart boundary")
    parts = []
    for chunk in body.split(b"--" + m.group(1).encode())[1:]:
        if chunk.startswith(b"--"):
            break
        head, _, data = chunk.partition(b"\r\n\r\n")
        headers = {}
        for line in head.decode("utf-8", "replace").strip().split("\r\n"):
            name, _, value = line.partition(":")
            headers[name.strip().lower()] = value.strip()
        parts.append((headers, data[:-2] if data.endswith(b"\r\n") else data))
    return parts


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_GET(self): self.handle_request("GET")
    def do_POST(self): self.handle_request("POST")
    def do_PUT(self): self.handle_request("PUT")
    def do_DELETE(self): self.handle_request("DELETE")

    def send(self, status, payload, content_type="application/json"):
        data = payload if isinstance(payload, bytes) else json.dumps(payload).encode()
        self.send_response(status)
        self.send_header("Content-Type", content_type)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def json_body(self):
        try:
            body = json.loads(self.raw or b"{}") or {}
        except ValueError:
            raise HttpError(400, "Invalid JSON")
        if not isinstance(body, dict):
            raise HttpError(400, "Expected a JSON object")
        return body

    def handle_request(self, method):
        self.raw = self.rfile.read(int(self.headers.get("Content-Length") or 0))
        url = urlsplit(self.path)
        try:
            with lock:
                status, payload, *ctype = self.route(method, url.path.rstrip("/") or "/", parse_qs(url.query))
            self.send(status, payload, *ctype)
        except HttpError as e:
            self.send(e.status, e.body)
        except Exception as e:  # a bug here should answer 500, not drop the connection
            self.log_error("internal error: %r", e)
            self.send(500, {"message": "Server error"})

    def route(self, method, path, query):
        if method == "GET" and path.startswith("/audio/"):
            data, ctype = audio.get(path[len("/audio/"):]) or (None, None)
            if data is None:
                raise HttpError(404, "Not found")
            return 200, data, ctype
        if method == "GET" and (m := re.fullmatch(r"/n/([^/]+)", path)):
            found = [s for s in shares if s["note_id"] == m.group(1)]
            if not found:
                raise HttpError(404, "Note not found")
            return 200, shared_note(max(found, key=lambda s: s["at"]))
        if method == "POST" and path == "/api/auth/google":
            return self.login(self.json_body().get("id_token") or "")
        if not path.startswith("/api/"):
            raise HttpError(404, "Not found")
        header = self.headers.get("Authorization") or ""
        uid = tokens.get(header[7:].strip()) if header.startswith("Bearer ") else None
        if uid is None:
            raise HttpError(401, "Unauthenticated")
        return self.api(method, path[len("/api"):], query, users[uid])

    def login(self, id_token):
        try:
            payload = id_token.split(".")[1]
            claims = json.loads(base64.urlsafe_b64decode(payload + "=" * (-len(payload) % 4)))
            email = claims["email"]
        except (IndexError, KeyError, ValueError, TypeError):
            raise HttpError(401, "Invalid id_token")
        sub = claims.get("sub") or email
        user = next((u for u in users.values() if u["sub"] == sub), None)
        if user is None:
            uid = len(users) + 1
            user = users[uid] = {"id": uid, "name": None, "email": email, "phone": None,
                                 "phone_verified": False, "sub": sub}
        user.update(email=email, name=claims.get("name") or user["name"] or email)
        token = secrets.token_urlsafe(32)
        tokens[token] = user["id"]
        return 200, {"token": token, "user": auth_user(user)}

    def api(self, method, path, query, user):
        uid, now = user["id"], time.time()
        if path == "/notes" and method == "GET":
            own = [n["note"] for n in notes.values() if n["owner"] == uid]
            return 200, sorted(own, key=lambda n: n.get("updatedAt") or 0, reverse=True)
        if path == "/notes" and method == "POST":
            return self.save_note(uid, self.json_body())
        if path == "/notes/audio" and method == "POST":
            files = [(h, d) for h, d in parse_multipart(self.headers.get("Content-Type"), self.raw)
                     if "filename=" in h.get("content-disposition", "")]
            if len(files) != 1:
                raise HttpError(422, "Expected one file part")
            headers, data = files[0]
            filename = re.search(r'filename="?([^";]*)"?', headers["content-disposition"]).group(1)
            ctype = headers.get("content-type", "application/octet-stream")
            ext = os.path.splitext(filename)[1].lower() or mimetypes.guess_extension(ctype) or ""
            name = secrets.token_hex(8) + ext
            audio[name] = (data, AUDIO_TYPES.get(ext) or mimetypes.guess_type(name)[0] or ctype)
            return 201, {"url": f"http://127.0.0.1:{self.server.server_port}/audio/{name}"}
        if path == "/notes/share-frequency" and method == "POST":
            can, next_at = cooldown(uid, now)
            return 200, {"can_share": can,
                         "message": "You can share a note now" if can else wait_message(next_at),
                         "cooldown_days": COOLDOWN_DAYS, "next_allowed_at": next_at and iso_date(next_at),
                         "days_remaining": 0 if can else math.ceil((next_at - now) / 86400)}
        if path == "/notes/shared-with-me" and method == "GET":
            mine = norm(user["phone"]) if user["phone_verified"] else ""
            found = sorted((s for s in shares if mine and s["recipient_phone"] == mine),
                           key=lambda s: s["at"], reverse=True)
            last = max(1, math.ceil(len(found) / PAGE_SIZE))
            page = max(int(query["page"][0]) if query.get("page", [""])[0].isdigit() else 1, 1)
            return 200, {"current_page": page, "last_page": last, "total": len(found),
                         "data": [shared_note(s) for s in found[(page - 1) * PAGE_SIZE:page * PAGE_SIZE]],
                         "next_page_url": None if page >= last else
                         f"http://127.0.0.1:{self.server.server_port}/api/notes/shared-with-me?page={page + 1}"}
        if m := re.fullmatch(r"/notes/([^/]+)/share", path):
            if method != "POST":
                raise HttpError(405, "Method not allowed")
            note = self.own_note(uid, m.group(1))
            if not (note.get("contactPhoneNumber") or "").strip():
                raise HttpError(422, "Note has no contact phone number")
            can, next_at = cooldown(uid, now)
            if not can:
                raise HttpError(429, wait_message(next_at), error="TOO_MANY_REQUESTS")
            recipient = user_by_phone(note["contactPhoneNumber"])
            if recipient is None:
                raise HttpError(404, "Recipient not found")
            shares.append({"note_id": note["id"], "sender": uid, "recipient": recipient["id"],
                           "recipient_phone": norm(recipient["phone"]), "at": int(now * 1000), "note": dict(note)})
            return 200, {"message": "Note shared"}
        if m := re.fullmatch(r"/notes/([^/]+)", path):
            if method == "GET":
                return 200, self.own_note(uid, m.group(1))
            if method == "PUT":
                return self.save_note(uid, {**self.json_body(), "id": m.group(1)})
            if method == "DELETE":
                self.own_note(uid, m.group(1))
                del notes[m.group(1)]
                return 200, {"message": "Note deleted"}
        if path == "/phone/verify" and method == "POST":
            phone = (self.json_body().get("phone") or "").strip()
            if not norm(phone):
                raise HttpError(422, "The phone field is required.")
            code = codes[(uid, norm(phone))] = f"{secrets.randbelow(10 ** 6):06d}"
            print(f"SMS to {phone}: {code}", flush=True)
            return 200, {"message": "Code sent"}
        if path == "/phone/verify/confirm" and method == "POST":
            body = self.json_body()
            phone, code = (body.get("phone") or "").strip(), str(body.get("code") or "").strip()
            if not norm(phone) or codes.get((uid, norm(phone))) != code:
                raise HttpError(422, "Invalid code")
            del codes[(uid, norm(phone))]
            for other in users.values():   # a phone number belongs to one verified user at a time
                if other is not user and other["phone_verified"] and norm(other["phone"]) == norm(phone):
                    other["phone_verified"] = False
            user.update(phone=phone, phone_verified=True)
            return 200, {"message": "Phone verified", "user": auth_user(user)}
        if path == "/phone/verify/check" and method == "POST":
            return 200, {"verified": user_by_phone(self.json_body().get("phone")) is not None}
        if path == "/contacts/sync" and method == "POST":
            items = self.json_body().get("contacts") or []
            contacts[uid] = [{"name": c.get("name"), "phone": c.get("phone")} for c in items if isinstance(c, dict)]
            return 200, {"message": "Contacts synced", "count": len(contacts[uid])}
        if path == "/device-tokens" and method == "POST":
            token = self.json_body().get("token")
            if not token:
                raise HttpError(422, "The token field is required.")
            device_tokens.setdefault(uid, set()).add(token)
            return 200, {"message": "ok"}
        raise HttpError(404, "Not found")

    def own_note(self, uid, note_id):
        entry = notes.get(note_id)
        if entry is None:
            raise HttpError(404, "Note not found")
        if entry["owner"] != uid:
            raise HttpError(403, "This note belongs to another user")
        return entry["note"]

    def save_note(self, uid, note):
        if not isinstance(note, dict) or not str(note.get("id") or "").strip():
            raise HttpError(422, "The id field is required.")
        existing = notes.get(note["id"])
        if existing and existing["owner"] != uid:
            raise HttpError(403, "This note belongs to another user")
        notes[note["id"]] = {"owner": uid, "note": note}
        return (200 if existing else 201), note


def main():
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    server = ThreadingHTTPServer(("127.0.0.1", port), Handler)
    print(f"Notes backend stand-in on http://127.0.0.1:{server.server_port}/", flush=True)
    try:
        server.serve_forever()
    except KeyboardInterrupt:
        pass


if __name__ == "__main__":
    main()
