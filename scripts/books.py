# Site script of the book catalog (ReportImporter). It reads the fetched page, given as `page`,
# and sets the variables the importer stores: one per column of the books collection, named
# after the column in lower case (title, isbn, author, publisher, pub_year, ...), and image_url,
# the cover's address (after the catalog's image prefix). The page holds each
# value as <td class="NAME">VALUE</td> and the cover as <img class="cover" src="...">.
import re

for name, value in re.findall(r'<td class="([a-z_0-9]+)">(.*?)</td>', page, re.S):
    globals()[name] = value.strip()

m = re.search(r'<img class="cover" src="(.*?)"', page)
if m:
    image_url = m.group(1)
