#!/usr/bin/env python3
"""Stand-in d'un serveur IPTV (API « player_api » telle que Xtream.kt l'appelle), pour essayer
l'appli sur cette machine. Le catalogue vient de catalogue.json (à côté) ; rien d'autre.

    python3 stubs/xtream/serveur.py [PORT]      (8080 par défaut, sur 127.0.0.1)

- /player_api.php?username=&password=[&action=...] : compte, catégories, flux, fiches, guide ;
- /get.php?username=&password= : le même catalogue en playlist M3U ;
- /live|movie|series/USER/PASS/ID.EXT : le flux (X-Content-Duration pour films et épisodes),
  404 quand le catalogue le dit indisponible ;
- /liste.m3u : le fichier liste.m3u d'à côté.
"""
import base64, json, os, sys, time
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

ICI = os.path.dirname(os.path.abspath(__file__))
DATA = json.load(open(os.path.join(ICI, "catalogue.json"), encoding="utf-8"))
TYPES = {"live": "direct", "vod": "films", "series": "series"}


def categories(part):
    return [{"category_id": c["id"], "category_name": c["nom"]} for c in DATA[part]["categories"]]


def flux(part):
    out = []
    for i, f in enumerate(DATA[part]["flux"]):
        o = {"name": f["nom"], "category_id": f["categorie"], "added": str(1700000000 + i * 86400)}
        if part == "series":
            o.update(series_id=f["id"], year=f.get("annee", ""), rating=f.get("note", ""))
        else:
            o.update(stream_id=f["id"])
        if part == "films":
            o.update(container_extension=f["ext"], rating=f.get("note", ""), year=f.get("annee", ""))
        out.append(o)
    return out


def trouve(part, ident):
    return next((f for f in DATA[part]["flux"] if f["id"] == ident), None)


def fiche(f):
    return {"plot": f.get("resume", ""), "releasedate": f.get("annee", ""), "rating": f.get("note", ""),
            "duration": time.strftime("%H:%M:%S", time.gmtime(f.get("duree", 0)))}


def guide(f):
    now = int(time.time()) // 3600 * 3600
    return [{"title": base64.b64encode(t.encode()).decode(), "start_timestamp": str(now + i * 3600),
             "stop_timestamp": str(now + (i + 1) * 3600)} for i, t in enumerate(f.get("programmes", []))]


def api(q):
    action = q.get("action")
    if action is None:
        ok = q.get("username") == DATA["utilisateur"] and q.get("password") == DATA["mot_de_passe"]
        return {"user_info": {"auth": 1 if ok else 0, "status": "Active" if ok else "",
                              "exp_date": str(DATA["expiration"]), "max_connections": DATA["ecrans"]}}
    for kind, part in TYPES.items():
        if action == f"get_{kind}_categories":
            return categories(part)
        if action == ("get_series" if kind == "series" else f"get_{kind}_streams"):
            return flux(part)
    if action == "get_vod_info":
        f = trouve("films", q.get("vod_id")) or {}
        return {"info": fiche(f), "movie_data": {"container_extension": f.get("ext", "")}}
    if action == "get_series_info":
        f = trouve("series", q.get("series_id")) or {}
        saisons = {}
        for e in f.get("episodes", []):
            saisons.setdefault(str(e["saison"]), []).append(
                {"id": e["id"], "episode_num": e["numero"], "season": e["saison"], "title": e["titre"],
                 "container_extension": e["ext"], "info": {"plot": e.get("resume", "")}})
        return {"info": fiche(f), "episodes": saisons}
    if action == "get_short_epg":
        return {"epg_listings": guide(trouve("direct", q.get("stream_id")) or {})}
    return []


def m3u(base, user, pw):
    lines = ["#EXTM3U"]
    cats = lambda part: {c["id"]: c["nom"] for c in DATA[part]["categories"]}
    for f in DATA["direct"]["flux"]:
        lines += [f'#EXTINF:-1 group-title="{cats("direct")[f["categorie"]]}",{f["nom"]}', f"{base}/live/{user}/{pw}/{f['id']}.ts"]
    for f in DATA["films"]["flux"]:
        lines += [f'#EXTINF:-1 group-title="{cats("films")[f["categorie"]]}",{f["nom"]}', f"{base}/movie/{user}/{pw}/{f['id']}.{f['ext']}"]
    for s in DATA["series"]["flux"]:
        for e in s["episodes"]:
            lines += [f'#EXTINF:-1 group-title="{cats("series")[s["categorie"]]}",{s["nom"]} S{e["saison"]:02d}E{e["numero"]:02d} {e["titre"]}',
                      f"{base}/series/{user}/{pw}/{e['id']}.{e['ext']}"]
    return "\n".join(lines) + "\n"


def media(parts):
    """parts = [type, user, pass, id.ext] : (code, durée en secondes ou None)."""
    kind, ident = parts[0], parts[3].rsplit(".", 1)[0]
    f = None
    if kind == "live":
        f = trouve("direct", ident)
    elif kind == "movie":
        f = trouve("films", ident)
    else:
        f = next((e for s in DATA["series"]["flux"] for e in s["episodes"] if e["id"] == ident), None)
    if f is None or not f.get("disponible", True) or parts[1:3] != [DATA["utilisateur"], DATA["mot_de_passe"]]:
        return 404, None
    return 200, f.get("duree")


class Handler(BaseHTTPRequestHandler):
    def send(self, code, body, kind="application/json", headers=()):
        data = body.encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", kind)
        for k, v in headers:
            self.send_header(k, v)
        self.send_header("Content-Length", str(len(data)))
        self.end_headers()
        self.wfile.write(data)

    def do_GET(self):
        u = urlparse(self.path)
        q = {k: v[0] for k, v in parse_qs(u.query).items()}
        parts = [p for p in u.path.split("/") if p]
        if u.path == "/player_api.php":
            self.send(200, json.dumps(api(q), ensure_ascii=False))
        elif u.path == "/get.php":
            ok = q.get("username") == DATA["utilisateur"] and q.get("password") == DATA["mot_de_passe"]
            base = f"http://{self.headers.get('Host')}"
            self.send(200 if ok else 401, m3u(base, q.get("username"), q.get("password")) if ok else "", "audio/x-mpegurl")
        elif u.path == "/liste.m3u":
            self.send(200, open(os.path.join(ICI, "liste.m3u"), encoding="utf-8").read(), "audio/x-mpegurl")
        elif len(parts) == 4 and parts[0] in ("live", "movie", "series"):
            code, duree = media(parts)
            self.send(code, "flux" if code == 200 else "", "video/mp2t",
                      [("X-Content-Duration", str(duree))] if duree else [])
        else:
            self.send(404, "")


if __name__ == "__main__":
    port = int(sys.argv[1]) if len(sys.argv) > 1 else 8080
    print(f"Serveur IPTV de test sur http://127.0.0.1:{port}", flush=True)
    ThreadingHTTPServer(("127.0.0.1", port), Handler).serve_forever()
