#!/usr/bin/env python3
"""Stand-in for the theme store's config and file servers, which can't be reached from here.

Serves, from its own data folder and with URLs built from the address it is reached at:
  /cfg/get_new_cfg.php               the addresses of the two store configs
  /Themes_cfg_cn.txt                 the themes config (data/themes/<Name>/theme.json each)
  /Wallpapers_cfg_cn.txt             the wallpapers config (data/wallpapers/<category>/<name>.jpg)
  /theme/uploadfile/theme_config.txt the test-mode themes config
  /files/...                         previews, wallpapers and theme files from data/
  /zips/<Name>.zip                   a theme's folder, zipped when asked for
Start: python3 stubs/store_server/server.py [--port 8090] [--data DIR]
"""
import argparse
import io
import json
import os
import zipfile
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import quote, unquote, urlparse

HERE = os.path.dirname(os.path.abspath(__file__))


class StoreHandler(BaseHTTPRequestHandler):
    data = os.path.join(HERE, "data")

    def base(self):
        return "http://" + self.headers.get("Host", "%s:%d" % self.server.server_address)

    def themes(self):
        folder = os.path.join(self.data, "themes")
        names = sorted(os.listdir(folder)) if os.path.isdir(folder) else []
        return [(n, json.load(open(os.path.join(folder, n, "theme.json")))) for n in names
                if os.path.isfile(os.path.join(folder, n, "theme.json"))]

    def file_url(self, *parts):
        return self.base() + "/files/" + "/".join(quote(p) for p in parts)

    def theme_config(self):
        themes = []
        for name, meta in self.themes():
            folder = os.path.join(self.data, "themes", name)
            previews = sorted(f for f in os.listdir(folder) if f.startswith("preview"))
            themes.append({
                "theme_name": name,
                "theme_id": meta["theme_id"],
                "theme_like": meta["theme_like"],
                "theme_preview": [self.file_url("themes", name, p) for p in previews],
                "category_name": meta["category_name"],
                "new_hot_tag": meta.get("new_hot_tag", 0),
                "zip_url": self.base() + "/zips/" + quote(name) + ".zip",
            })
        return {"config_version": len(themes), "themes": themes}

    def test_config(self):
        themes = [{
            "package_name": "com.launcher.theme." + t["theme_name"],
            "theme_name_en": t["theme_name"],
            "theme_name_cn": t["theme_name"],
            "theme_preview": t["theme_preview"][0] if t["theme_preview"] else "",
            "new_hot_tag": t["new_hot_tag"],
            "apk_url": t["zip_url"],
        } for t in self.theme_config()["themes"]]
        return {"config_version": len(themes), "themes": themes}

    def wallpaper_config(self):
        folder = os.path.join(self.data, "wallpapers")
        wallpapers = []
        for category in sorted(os.listdir(folder)) if os.path.isdir(folder) else []:
            for image in sorted(os.listdir(os.path.join(folder, category))):
                url = self.file_url("wallpapers", category, image)
                wallpapers.append({
                    "wallpaper_name": os.path.splitext(image)[0],
                    "wallpaper_url": url,
                    "wallpaper_preview_url": url,
                    "category_name": [category],
                    "describtion": "",
                    "stat": 0,
                    "isfress": True,
                })
        return {"config_version": len(wallpapers), "wallpapers": wallpapers}

    def theme_zip(self, name):
        folder = os.path.join(self.data, "themes", name)
        if not os.path.isdir(folder):
            return None
        out = io.BytesIO()
        with zipfile.ZipFile(out, "w") as z:
            for f in sorted(os.listdir(folder)):
                if f != "theme.json" and not f.startswith("preview"):
                    z.write(os.path.join(folder, f), f)
        return out.getvalue()

    def do_GET(self):
        path = unquote(urlparse(self.path).path)
        body, kind = None, "application/octet-stream"
        if path == "/cfg/get_new_cfg.php":
            body = {"theme_cfg": self.base() + "/Themes_cfg_cn.txt",
                    "wallpaper_cfg": self.base() + "/Wallpapers_cfg_cn.txt"}
        elif path == "/Themes_cfg_cn.txt":
            body = self.theme_config()
        elif path == "/Wallpapers_cfg_cn.txt":
            body = self.wallpaper_config()
        elif path == "/theme/uploadfile/theme_config.txt":
            body = self.test_config()
        elif path.startswith("/zips/") and path.endswith(".zip"):
            body = self.theme_zip(os.path.basename(path)[:-4])
            kind = "application/zip"
        elif path.startswith("/files/"):
            target = os.path.realpath(os.path.join(self.data, path[len("/files/"):]))
            if target.startswith(os.path.realpath(self.data) + os.sep) and os.path.isfile(target):
                body = open(target, "rb").read()
                kind = {".png": "image/png", ".jpg": "image/jpeg"}.get(os.path.splitext(target)[1], kind)
        if isinstance(body, dict):
            body, kind = json.dumps(body).encode("utf-8"), "text/plain; charset=utf-8"
        if body is None:
            self.send_error(404)
            return
        self.send_response(200)
        self.send_header("Content-Type", kind)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


def main():
    parser = argparse.ArgumentParser(description=__doc__.splitlines()[0])
    parser.add_argument("--port", type=int, default=8090)
    parser.add_argument("--data", default=StoreHandler.data)
    args = parser.parse_args()
    StoreHandler.data = args.data
    server = ThreadingHTTPServer(("127.0.0.1", args.port), StoreHandler)
    print("store server on http://127.0.0.1:%d" % args.port, flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
