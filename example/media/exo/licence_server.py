# Widevine licence server for the Exo examples, on 127.0.0.1: it answers a POSTed key request with a
# licence when the DrmChallengeCustomData header equals the token, else with HTTP 403.
#   python3 example/media/exo/licence_server.py [port, default 8766] [token, default exo-token] &
import sys
from http.server import BaseHTTPRequestHandler, HTTPServer

PORT = int(sys.argv[1]) if len(sys.argv) > 1 else 8766
TOKEN = sys.argv[2] if len(sys.argv) > 2 else "exo-token"


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        request = self.rfile.read(int(self.headers.get("Content-Length", 0)))
        granted = self.headers.get("DrmChallengeCustomData") == TOKEN
        print("licence server: %d byte key request, custom data %s -> %s"
              % (len(request), self.headers.get("DrmChallengeCustomData"), "licence" if granted else "403"), flush=True)
        body = b"licence for " + request if granted else b"forbidden"
        self.send_response(200 if granted else 403)
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)


HTTPServer(("127.0.0.1", PORT), Handler).serve_forever()
