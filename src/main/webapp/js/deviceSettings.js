// The functions the device setting tags (com.melnoto.tags.device.*, AgentSetupTag) call in the
// form saveAgentConfig: each keeps the hidden param_N field the servlets read in step with its
// control. A list's value is its entries, each followed by "|".
function setAsValueCheckBox(hidden, check) { hidden.value = check.checked ? "1" : "0"; }
function move(from, to) {
  for (var i = 0; i < from.options.length;) {
    var option = from.options[i];
    if (option.selected) { option.selected = false; to.appendChild(option); } else i++;
  }
}
function moveListData(from, to) { move(from, to); }
// moves every entry but the blank first line
function moveAll(from, to) {
  for (var i = 0; i < from.options.length; i++) from.options[i].selected = from.options[i].value != "";
  move(from, to);
}
function setAsValueHiddenParameter(selected, hidden) {
  var value = "";
  for (var i = 0; i < selected.options.length; i++) if (selected.options[i].value != "") value += selected.options[i].value + "|";
  hidden.value = value;
}
// shows in the available list the entries of all that match the expression and are not selected
function dofilter(regExp, all, available, selected) {
  var taken = {}, pattern = new RegExp(regExp, "i");
  for (var i = 0; i < selected.options.length; i++) taken[selected.options[i].value] = true;
  for (var i = available.options.length - 1; i >= 0; i--) if (available.options[i].value != "") available.remove(i);
  for (var i = 0; i < all.length; i++) if (all[i] != "" && !taken[all[i]] && pattern.test(all[i])) available.appendChild(new Option(all[i], all[i]));
}
// a frequency's value is "day of the month|day of the week|never, daily, weekly or monthly";
// only the chosen kind's day list is enabled
function onChangeFrequency(radios, hidden, name) {
  var kind = "never", weekly = document.getElementById(name + "_weekly"), monthly = document.getElementById(name + "_monthly");
  for (var i = 0; i < radios.length; i++) if (radios[i].checked) kind = radios[i].value;
  weekly.disabled = kind != "weekly";
  monthly.disabled = kind != "monthly";
  hidden.value = monthly.value + "|" + weekly.value + "|" + kind;
}
function changeSelectElement(select, hidden) {
  hidden.value = select.value;
  for (var i = 0; i < select.options.length; i++) {
    var div = document.getElementById(select.options[i].value);
    if (div) div.style.display = select.options[i].selected ? "" : "none";
  }
}
function changeValue(check, count, licenseCount) { count.value = Number(count.value) + (check.checked ? -1 : 1); }
var changeValueForPoller = changeValue;
// the edit link of a stored device's IP address lets it be changed
function updateIPAdd(field) { field.readOnly = false; field.focus(); }
