#!/usr/bin/env python3
"""Small working replacement for the app's server (FndConfig.ACCESS_URL, "fnd_index.php").

One POST endpoint on 127.0.0.1. Each form post names its request in "tag" and, once signed in, its
account in "email"; the reply is a JSON object with "success" and the tag's fields, computed from
the request, the accounts this server has registered and its data file (re-read on every request,
so a test may change it between requests). In maintenance every reply is unsuccessful. It cannot verify purchases with the store, so
"purchased" and "premium" are always false.

    python3 stubs/server/server.py --port 8080 [--data stubs/server/data.json] [--state accounts.json]

With port 0 a free port is taken. The chosen port is printed as "PORT <n>" once the server listens.
With --state the accounts are written to that file after every change.
"""
import argparse
import hashlib
import json
import os
import threading
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs

HERE = os.path.dirname(os.path.abspath(__file__))
LOCK = threading.Lock()
ACCOUNTS = {}


def referral_code(email):
    return hashlib.sha1(email.encode('utf-8')).hexdigest()[:8].upper()


def version_fields(data, form):
    """update / version / mandatory for the sent version_code against the latest and the minimum."""
    code = int(form.get('version_code', '0') or 0)
    mandatory = 1 if code < data['min_version_code'] else 0
    skip = form.get('skip_update') == '1'
    update = code < data['latest_version_code'] and not (skip and not mandatory)
    return {'update': update, 'version': data['latest_version'], 'mandatory': mandatory}


def account_valid(data, email):
    return email in ACCOUNTS and email not in data['suspended']


def reply(data, form, save):
    tag = form.get('tag', '')
    email = form.get('email', '')
    if data['maintenance']:
        return {'success': False}
    if tag == 'SERVER_UP':
        return {'success': True}
    if tag == 'APP_INIT':
        return {'success': True, 'customMsgLst': data['messages']['APP_INIT']}
    if tag == 'GET_BASICINFO':
        if email and email not in ACCOUNTS:
            ACCOUNTS[email] = {'referral_code': referral_code(email), 'referrer': form.get('referrer', ''),
                               'token': form.get('firebase_token', '')}
            save()
        out = {'success': True, 'valid_installer': form.get('installer', '') in data['installers'],
               'valid': account_valid(data, email), 'ack': data['ack'],
               'iapLst': [{'name': n} for n in data['iap']], 'resolutionLst': []}
        out.update(version_fields(data, form))
        return out
    if tag == 'GET_ALLINFO':
        # a purchase the app reports is kept on the account, unverified
        if email in ACCOUNTS and form.get('order_id'):
            ACCOUNTS[email]['claimed'] = {'order_id': form['order_id'], 'sku': form.get('sku', '')}
            save()
        out = {'success': True, 'valid': account_valid(data, email)}
        out.update(data['settings'])
        code = ACCOUNTS[email]['referral_code'] if email in ACCOUNTS else ''
        out['referral_code'] = code
        out['referrer_count'] = sum(1 for a in ACCOUNTS.values() if code and a['referrer'] == code)
        out['purchased'] = False
        out['premium'] = False
        out['customMsgLst'] = data['messages']['GET_ALLINFO']
        out.update(version_fields(data, form))
        out.update(data['content'])
        return out
    if tag == 'UPDATE_TOKEN':
        if email not in ACCOUNTS:
            return {'success': False}
        ACCOUNTS[email]['token'] = form.get('firebase_token', '')
        save()
        return {'success': True}
    return {'success': False}


def main():
    parser = argparse.ArgumentParser()
    parser.add_argument('--port', type=int, default=8080)
    parser.add_argument('--data', default=os.path.join(HERE, 'data.json'))
    parser.add_argument('--state')
    args = parser.parse_args()

    def save():
        if args.state:
            with open(args.state, 'w', encoding='utf-8') as f:
                json.dump(ACCOUNTS, f, indent=1)

    class Handler(BaseHTTPRequestHandler):
        def do_POST(self):
            body = self.rfile.read(int(self.headers.get('Content-Length', 0))).decode('utf-8')
            form = {k: v[0] for k, v in parse_qs(body, keep_blank_values=True).items()}
            with open(args.data, encoding='utf-8') as f:
                data = json.load(f)
            with LOCK:
                out = json.dumps(reply(data, form, save)).encode('utf-8')
            self.send_response(200)
            self.send_header('Content-Type', 'application/json')
            self.send_header('Content-Length', str(len(out)))
            self.end_headers()
            self.wfile.write(out)

        def log_message(self, fmt, *values):
            pass

    server = ThreadingHTTPServer(('127.0.0.1', args.port), Handler)
    print('PORT %d' % server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == '__main__':
    main()
