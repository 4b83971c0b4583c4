// 把数据行（每行一个数组）写成表格放进 id 对应的元素；bar 为要画成横条的列，横条按该列最大值的比例。
function table(id, heads, rows, bar) {
    var max = 0, html = "<table><tr><th>" + heads.join("</th><th>") + "</th></tr>", i;
    for (i = 0; i < rows.length; i++) {
        max = Math.max(max, +rows[i][bar] || 0);
    }
    for (i = 0; i < rows.length; i++) {
        html += "<tr><td>" + rows[i].join("</td><td>") + "</td>";
        if (bar != null) {
            html += "<td style=\"width:40%\"><div style=\"background:#ffa63e;height:8px;width:" + (max ? rows[i][bar] * 100 / max : 0) + "%\"></div></td>";
        }
        html += "</tr>";
    }
    document.getElementById(id).innerHTML = rows.length ? html + "</table>" : "暂无数据";
}

// 应用通过 android 对象交给页面的 JSON 数据
function pageData(json) {
    return JSON.parse(json || "[]");
}
