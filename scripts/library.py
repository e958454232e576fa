# Site script of the library catalog (PythonImporter). It reads the catalog's item page, given in
# `page`, and sets the variables the importer stores. A page marks its values like this:
#   <h1 class="title">..</h1> <span class="author">..</span> <span class="key">..</span>
#   <span class="number">..</span> <span class="series">..</span> <span class="publisher">..</span>
#   <span class="year">..</span> <span class="subject">..</span> <span class="note">..</span>
#   <img class="cover" src="http://..">
import re

def value(name):
    m = re.search(r'class="%s"[^>]*>([^<]*)<' % name, page)
    return m.group(1).strip() if m else ''

title = value('title')
author = value('author')
item_key = value('key')
item_nr = value('number').lower()  # the library keeps its keys in lower case
title_item = value('series')
author_item = author
publisher_item = value('publisher')
year_item = value('year')
subject_item = value('subject')
note_item = value('note')
m = re.search(r'<img class="cover" src="([^"]*)"', page)
image_url = m.group(1) if m else ''
