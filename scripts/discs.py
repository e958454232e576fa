# Site script of the discs catalog (PageImporter). The importer sets 'page' to the fetched page and
# every value below to its default, runs this script, then stores what it finds in the variables.
# A value is read from an element of the page whose class is the variable's name, for example
# <h1 class="title">Kind of Blue</h1>; the cover from <img class="cover" src="..."> (an address
# relative to the catalog's image prefix); each track from
# <li class="track" data-disc="1" data-time="9:22">So What</li>.
import re
import jarray
import java.lang

for name in ("title", "subtitle", "composer", "original_title", "edition", "released", "language",
             "price", "copies", "item_nr", "ean", "playing_time", "category", "keywords", "series",
             "artist", "genre", "remark", "occasion", "disc_format", "location", "contents", "notes",
             "disc_count", "web_page", "description", "producer"):
    found = re.search(r'<(\w+) class="%s">(.*?)</\1>' % name, page, re.S)
    if found:
        globals()[name] = found.group(2).strip()

found = re.search(r'<img class="cover" src="([^"]+)"', page)
if found:
    image = found.group(1)

# each track: the disc number in two digits, four digits of track number, then the value
titles = []
times = []
for disc, time, text in re.findall(r'<li class="track" data-disc="(\d+)" data-time="([^"]*)">(.*?)</li>', page):
    number = "%02d%04d" % (int(disc), len(titles) + 1)
    titles.append(number + text.strip())
    times.append(number + time)
track_titles = jarray.array(titles, java.lang.String)
track_files = jarray.array(times, java.lang.String)
