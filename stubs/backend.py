#!/usr/bin/env python3
"""Stand-in for the app's backend, which can't be had here: sign-in, profile, rankings and a plain
chat, JSON over HTTP. Users and rankings come from data.json.

Run: python3 stubs/backend.py [port]    (8000 by default, where the app's base_url points)
"""
import json, os, secrets, sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import unquote

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
tokens = {}  # token -> username
histories = {}  # caller (its Authorization header, else its address) -> its messages


class Handler(BaseHTTPRequestHandler):
    def answer(self, code, body):
        data = json.dumps(body, ensure_ascii=False).encode()
        self.send_response(code)
        self.send_header("Content-Type", "application/json; charset=utf-8")
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        if self.path == "/api/profile":
            name = tokens.get(self.headers.get("Authorization", "").removeprefix("Bearer "))
            if name is None:
                return self.answer(401, {"error": "登录已失效"})
            user = DATA["users"][name]
            return self.answer(200, {"username": name, "gpa": user["gpa"], "ieltsTotal": user["ieltsTotal"]})
        if self.path == "/api/rankings/programs":
            return self.answer(200, [{"key": key, "label": p["label"]} for key, p in DATA["rankings"].items()])
        program = DATA["rankings"].get(unquote(self.path.removeprefix("/api/rankings/")))
        if self.path.startswith("/api/rankings/") and program:
            return self.answer(200, program["entries"])
        self.answer(404, {"error": "未找到"})

    def do_POST(self):
        request = json.loads(self.rfile.read(int(self.headers.get("Content-Length", 0))) or b"{}")
        if self.path == "/api/login":
            user = DATA["users"].get(request.get("username"))
            if user is None or user["password"] != request.get("password"):
                return self.answer(401, {"error": "用户名或密码错误"})
            token = secrets.token_hex(16)
            tokens[token] = request["username"]
            return self.answer(200, {"token": token})
        if self.path == "/api/chat":
            history = histories.setdefault(self.headers.get("Authorization") or self.client_address[0], [])
            if request.get("clear"):
                history.clear()
                return self.answer(200, {"reply": "对话已清空"})
            history.append(request["message"])
            reply = f"这是你的第 {len(history)} 个问题：「{history[-1]}」。"
            if len(history) > 1:
                reply += f"你上一个问题是「{history[-2]}」。"
            return self.answer(200, {"reply": reply})
        self.answer(404, {"error": "未找到"})


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8000
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
