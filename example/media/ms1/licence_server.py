#!/usr/bin/env python3
"""Licence server for the ms1 examples, on 127.0.0.1 only.

Usage: python3 example/media/ms1/licence_server.py PORT TOKEN...
A challenge whose CustomData is one of the TOKENs gets a licence answer; any other gets the
SOAP fault a PlayReady server sends for a refused custom-data check (StatusCode 0x8004c604, with
CustomData carrying ErrorCode 10104: no permission for the content). Stops after 50 requests.
"""
import base64, re, sys
from http.server import BaseHTTPRequestHandler, HTTPServer

ENV = ('<?xml version="1.0" encoding="utf-8"?><soap:Envelope xmlns:soap="http://schemas.xmlsoap.org/soap/envelope/">'
       '<soap:Body>%s</soap:Body></soap:Envelope>')
LICENCE = ('<AcquireLicenseResponse xmlns="http://schemas.microsoft.com/DRM/2007/03/protocols"><AcquireLicenseResult>'
           '<Response><LicenseResponse><Licenses><License>%s</License></Licenses></LicenseResponse></Response>'
           '</AcquireLicenseResult></AcquireLicenseResponse>')
FAULT = ('<soap:Fault><faultcode>soap:Server</faultcode><faultstring>Custom data check failed</faultstring>'
         '<detail><Exception><StatusCode>0x8004c604</StatusCode><CustomData>%s</CustomData></Exception></detail>'
         '</soap:Fault>')


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
        m = re.search(r'<CustomData>(.*?)</CustomData>', body)
        data = m.group(1) if m else None
        print('licence request: SOAPAction=%s CustomData=%s' % (self.headers.get('SOAPAction'), data), flush=True)
        if 'AcquireLicense' in (self.headers.get('SOAPAction') or '') and data in TOKENS:
            status, answer = 200, ENV % (LICENCE % base64.b64encode(b'licence for ' + data.encode()).decode())
        else:
            detail = base64.b64encode(b'<CustomData><ErrorCode>10104</ErrorCode></CustomData>').decode()
            status, answer = 500, ENV % (FAULT % detail)
        out = answer.encode('utf-8')
        self.send_response(status)
        self.send_header('Content-Type', 'text/xml; charset=utf-8')
        self.send_header('Content-Length', str(len(out)))
        self.end_headers()
        self.wfile.write(out)


if __name__ == '__main__':
    TOKENS = set(sys.argv[2:])
    server = HTTPServer(('127.0.0.1', int(sys.argv[1])), Handler)
    for _ in range(50):
        server.handle_request()
