"""Vehicle-server actions for fleets, cars, drivers, mileage/oil and warnings (data/fleets.json).

Every answer is worked out from the stored data and the request's fields; a corporation, fleet,
car or driver that is not stored gives an empty list or status "1". Mileage records are kept
as days before today ("daysAgo"), so a range of "yyyyMMdd HHmmss" dates picks them by day."""
import datetime

CAR_INFO = ("carId", "carNo", "myCarCode", "simCode", "engineId", "frameNo", "carColor", "brandColor",
            "carType", "averageOil", "buyTime", "photoUrl")
CAR_ROW = ("carId", "fleetId", "carNo", "myCarCode", "simCode", "carType", "carColor", "brandColor",
           "averageOil", "createTime", "carStatus", "latitude", "longitude", "posTime")
DRIVER_ROW = ("driverId", "driverName", "sex", "phone", "createTime")


def _ok(**fields):
    return dict(status="0", **fields)


def _fail(desc):
    return {"status": "1", "desc": desc}


def _corp_items(data, kind, req):
    return [x for x in data["fleets"][kind] if x["corpNo"] == req.get("corpNo")]


def _one(items, key, value):
    return next((x for x in items if x[key] == value), None)


def fleet_list(req, data):
    cars = _corp_items(data, "cars", req)
    return _ok(fleetList=[{"fleetId": f["fleetId"], "fleetName": f["fleetName"],
                           "carCount": str(sum(c["fleetId"] == f["fleetId"] for c in cars))}
                          for f in _corp_items(data, "fleets", req)])


def car_list(req, data):
    fleets = {f["fleetId"]: f["fleetName"] for f in _corp_items(data, "fleets", req)}
    fleet = req.get("fleetId", "")
    return _ok(carsListGet=[dict({k: c[k] for k in CAR_ROW}, fleetName=fleets.get(c["fleetId"], ""))
                            for c in _corp_items(data, "cars", req) if not fleet or c["fleetId"] == fleet])


def car_info(req, data):
    car = _one(_corp_items(data, "cars", req), "carId", req.get("carId"))
    if car is None:
        return _fail("no such car")
    drivers = [_one(data["fleets"]["drivers"], "driverId", d) for d in car["driverIds"]]
    return _ok(dangerFalg=car["dangerFlag"], newLongitude=car["longitude"], newLatitude=car["latitude"],
               driverName=",".join(d["driverName"] for d in drivers if d), **{k: car[k] for k in CAR_INFO})


def corp_info(req, data):
    corp = _one(data["fleets"]["corporations"], "corpNo", req.get("corpNo"))
    return _ok(**corp) if corp else _fail("no such corporation")


def driver_list(req, data):
    cars = _corp_items(data, "cars", req)
    if req.get("carId"):
        cars = [c for c in cars if c["carId"] == req["carId"]]
    elif req.get("fleetId"):
        cars = [c for c in cars if c["fleetId"] == req["fleetId"]]
    wanted = {d for c in cars for d in c["driverIds"]}
    drivers = _corp_items(data, "drivers", req)
    if req.get("carId") or req.get("fleetId"):
        drivers = [d for d in drivers if d["driverId"] in wanted]
    return _ok(driverList=[{k: d[k] for k in DRIVER_ROW} for d in drivers])


def driver_info(req, data):
    driver = _one(_corp_items(data, "drivers", req), "driverId", req.get("driverId"))
    return _ok(**{k: v for k, v in driver.items() if k != "corpNo"}) if driver else _fail("no such driver")


def _day(text):
    return datetime.datetime.strptime(text.split(" ")[0], "%Y%m%d").date()


def mileage_list(req, data):
    car = _one(_corp_items(data, "cars", req), "carId", req.get("carId"))
    try:
        start, end = _day(req.get("startDate", "")), _day(req.get("endDate", ""))
    except ValueError:
        return _fail("bad date range")
    today = datetime.date.today()
    records = [m for m in data["fleets"]["mileage"] if car and m["carId"] == car["carId"]
               and start <= today - datetime.timedelta(days=m["daysAgo"]) <= end]
    if not records:
        return _ok(driverList=[])
    return _ok(driverList=[{"carId": car["carId"], "carNo": car["carNo"],
                            "mileage": "%.1f" % sum(m["mileage"] for m in records),
                            "oil": "%.1f" % sum(m["oil"] for m in records)}])


def alert_list(req, data):
    cars = {c["carId"]: c["carNo"] for c in _corp_items(data, "cars", req)
            if not req.get("carNo") or c["carNo"] == req["carNo"]}
    begin, end = req.get("beginDate") or "", req.get("endDate") or "\uffff"
    return _ok(alertList=[{"carNo": cars[w["carId"]], "alertType": w["alertType"], "alertTime": w["alertTime"],
                           "alertAddress": w["alertAddress"]}
                          for w in data["fleets"]["warnings"] if w["carId"] in cars
                          and (not req.get("alertType") or w["alertType"] == req["alertType"])
                          and begin <= w["alertTime"] <= end])


VEHICLE = {
    "fleetListGet": fleet_list,
    "carListGet": car_list,
    "carInfoGet": car_info,
    "corpInfoGet": corp_info,
    "driverListGet": driver_list,
    "driverInfoGet": driver_info,
    "mileageListGet": mileage_list,
    "alertListGet": alert_list,
}
