#!/usr/bin/env python3
"""Stand-in server for the two web services that TalteTec uses and these machines cannot reach:
TheTVDB's XML service and OpenSubtitles' XML-RPC service. It is not their code: it answers the
calls TalteTec makes by searching data.json beside this file.

The JVM reaches it as its HTTP proxy, so the URLs in the code stay as written:
    python3 stubs/standin.py 8099 &
    java -Dhttp.proxyHost=localhost -Dhttp.proxyPort=8099 -jar target/taltetec-1.0.jar
Port 0 takes a free port. The first line printed is "port N".
"""
import json
import os
import re
import secrets
import sys
import xmlrpc.client
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit
from xml.sax.saxutils import escape

with open(os.path.join(os.path.dirname(os.path.abspath(__file__)), "data.json"), encoding="utf-8") as f:
    DATA = json.load(f)
TOKENS = set()


def element(name, fields):
    return "<%s>%s</%s>" % (name, "".join("<%s>%s</%s>" % (k, escape(str(v)), k) for k, v in fields), name)


def get_series(query):
    name = query.get("seriesname", [""])[0].strip().lower()
    found = [s for s in DATA["series"] if name and name in s["SeriesName"].lower()]
    return "<Data>%s</Data>" % "".join(
        element("Series", [("seriesid", s["seriesid"]), ("SeriesName", s["SeriesName"])]) for s in found)


def get_episode(series_id, season, episode):
    for s in DATA["series"]:
        name = s["episodes"].get("%d/%d" % (int(season), int(episode)))
        if s["seriesid"] == series_id and name is not None:
            return "<Data>%s</Data>" % element("Episode", [
                ("SeasonNumber", int(season)), ("EpisodeNumber", int(episode)), ("EpisodeName", name)])
    return None


def log_in(username, password, language, useragent):
    token = secrets.token_hex(13)
    TOKENS.add(token)
    return {"token": token, "status": "200 OK", "seconds": 0.0}


def search_subtitles(token, queries):
    if token not in TOKENS:
        return {"status": "401 Unauthorized", "data": False, "seconds": 0.0}
    found = []
    for q in queries:
        languages = str(q.get("sublanguageid", "all")).split(",")
        for sub in DATA["subtitles"]:
            if (sub["MovieHash"] == q.get("moviehash") and sub["MovieByteSize"] == str(q.get("moviebytesize"))
                    and ("all" in languages or sub["SubLanguageID"] in languages)):
                found.append(sub)
    return {"status": "200 OK", "data": found or False, "seconds": 0.0}


METHODS = {"LogIn": log_in, "SearchSubtitles": search_subtitles}


class Handler(BaseHTTPRequestHandler):
    def reply(self, status, body, kind="text/xml"):
        payload = body.encode("utf-8")
        self.send_response(status)
        self.send_header("Content-Type", kind + "; charset=utf-8")
        self.send_header("Content-Length", str(len(payload)))
        self.end_headers()
        self.wfile.write(payload)

    def do_GET(self):
        url = urlsplit(self.path)
        episode = re.fullmatch(r"/data/series/([^/]+)/default/(\d+)/(\d+)", url.path)
        if url.path == "/api/GetSeries.php":
            self.reply(200, '<?xml version="1.0" encoding="UTF-8" ?>' + get_series(parse_qs(url.query)))
        elif episode and get_episode(*episode.groups()):
            self.reply(200, '<?xml version="1.0" encoding="UTF-8" ?>' + get_episode(*episode.groups()))
        else:
            self.reply(404, "Not found", "text/plain")

    def do_POST(self):
        if urlsplit(self.path).path != "/xml-rpc":
            return self.reply(404, "Not found", "text/plain")
        body = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        try:
            params, method = xmlrpc.client.loads(body)
            if method not in METHODS:
                raise xmlrpc.client.Fault(1, "unknown method %s" % method)
            answer = xmlrpc.client.dumps((METHODS[method](*params),), methodresponse=True, allow_none=True)
        except xmlrpc.client.Fault as fault:
            answer = xmlrpc.client.dumps(fault, methodresponse=True)
        except (TypeError, ValueError) as ex:
            answer = xmlrpc.client.dumps(xmlrpc.client.Fault(2, str(ex)), methodresponse=True)
        self.reply(200, answer)


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8099), Handler)
    print("port %d" % server.server_address[1], flush=True)
    server.serve_forever()
