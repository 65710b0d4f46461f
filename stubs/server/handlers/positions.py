"""Vehicle-server actions for car positions (data/tracks.json): a car's latest position and its
track over a time range.

tracks.json holds each car's position reports by carId, as rows in the order of its "fields";
the car's number and corporation come from the fleets data (data/fleets.json). A car that is not
the corporation's gives status "1"; a range with no reports gives an empty posList. Request times
are "yyyyMMdd HHmmss", stored ones "yyyy-MM-dd HH:mm:ss": both compare as their digits."""
import re


def _digits(text):
    return re.sub(r"\D", "", text or "")


def _car(req, data):
    return next((c for c in data.get("fleets", {}).get("cars", [])
                 if c["carId"] == req.get("carId") and c["corpNo"] == req.get("corpNo")), None)


def _reports(car, data):
    fields = data["tracks"]["fields"]
    rows = [dict(zip(fields, row)) for row in data["tracks"]["tracks"].get(car["carId"], [])]
    for i, r in enumerate(rows):
        r.update(poslogId="%s-%d" % (car["carId"], i + 1), carId=car["carId"], carNo=car["carNo"])
    return sorted(rows, key=lambda r: _digits(r["posTime"]))


def new_pos(req, data):
    """The latest report, or the latest at or before the request's posTime when it gives one."""
    car = _car(req, data)
    if car is None:
        return {"status": "1", "desc": "no such car"}
    until = _digits(req.get("posTime"))
    reports = [r for r in _reports(car, data) if not until or _digits(r["posTime"]) <= until]
    if not reports:
        return {"status": "1", "desc": "no position"}
    latest = dict(reports[-1])
    del latest["poslogId"]
    return dict(status="0", **latest)


def pos_list(req, data):
    car = _car(req, data)
    if car is None:
        return {"status": "1", "desc": "no such car"}
    start, end = _digits(req.get("startDate")), _digits(req.get("endDate"))
    if len(start) != 14 or len(end) != 14:
        return {"status": "1", "desc": "bad time range"}
    return {"status": "0", "posList": [r for r in _reports(car, data) if start <= _digits(r["posTime"]) <= end]}


VEHICLE = {
    "newPosGet": new_pos,
    "posListGet": pos_list,
}
