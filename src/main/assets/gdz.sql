CREATE TABLE selClass (class INTEGER);
INSERT INTO selClass (class) VALUES (5);

CREATE TABLE Klass (id INTEGER PRIMARY KEY, name TEXT);
INSERT INTO Klass (id, name) VALUES (1, '11'), (2, '10'), (3, '9'), (4, '8'), (5, '7'), (6, '6'), (7, '5');

CREATE TABLE subject (id INTEGER PRIMARY KEY, name TEXT, image TEXT, order_by INTEGER);
INSERT INTO subject (id, name, image, order_by) VALUES
	(1, 'Русский язык', 'rus.png', 1),
	(2, 'Алгебра', 'alg.png', 2),
	(3, 'Физика', 'phy.png', 3);

CREATE TABLE book (id INTEGER PRIMARY KEY, name TEXT, name2 TEXT, load TEXT, deleted INTEGER NOT NULL DEFAULT 0, type_out INTEGER);
INSERT INTO book (id, name, name2, type_out) VALUES
	(1, 'Алгебра 7-9 класс', 'Сборник задач, 2012', 1),
	(2, 'Физика 7-9 класс', 'Сборник задач по главам, 2011', 2),
	(3, 'Русский язык 5-6 класс', 'Упражнения, 2012', 1),
	(7, 'Алгебра 10-11 класс', 'Задачник, 2010', 1),
	(65, 'Физика 10-11 класс', 'Задачник по главам, 2012', 2);

CREATE TABLE klass2subject2book (klass_id INTEGER, subject_id INTEGER, book_id INTEGER);
INSERT INTO klass2subject2book (klass_id, subject_id, book_id) VALUES
	(7, 1, 3), (6, 1, 3),
	(5, 2, 1), (4, 2, 1), (3, 2, 1),
	(5, 3, 2), (4, 3, 2), (3, 3, 2),
	(2, 2, 7), (1, 2, 7),
	(2, 3, 65), (1, 3, 65);

CREATE TABLE section (id INTEGER PRIMARY KEY, book_id INTEGER, title TEXT, paragraph TEXT, subparagraph TEXT);
INSERT INTO section (id, book_id, title, paragraph, subparagraph) VALUES
	(1, 2, 'Глава 1. Движение', '§1. Скорость', 'Задачи 1-4'),
	(2, 2, 'Глава 1. Движение', '§2. Ускорение', ''),
	(3, 2, 'Глава 2. Силы', '', ''),
	(4, 65, 'Глава 1. Кинематика', '§1. Равномерное движение', ''),
	(5, 65, 'Глава 2. Динамика', '', '');

CREATE TABLE exercize (id INTEGER PRIMARY KEY, book_id INTEGER, section_id INTEGER, page INTEGER, number TEXT, url_photo TEXT);
INSERT INTO exercize (id, book_id, section_id, page, number, url_photo)
	WITH RECURSIVE n(x) AS (SELECT 1 UNION ALL SELECT x + 1 FROM n WHERE x < 130)
	SELECT x, 1, 0, (x + 3) / 4, x, x || '.png' FROM n;
INSERT INTO exercize (id, book_id, section_id, page, number, url_photo) VALUES
	(131, 2, 1, 0, '1', '1.png'), (132, 2, 1, 0, '2', '2.png'), (133, 2, 1, 0, '3', '3.png'),
	(134, 2, 1, 0, '4', '4.png'), (135, 2, 2, 0, '5', '5.png'), (136, 2, 2, 0, '6', '6.png'),
	(137, 2, 2, 0, '7', '7.png'), (138, 2, 3, 0, '8', '8.png'), (139, 2, 3, 0, '9', '9.png'),
	(140, 2, 3, 0, '10', '10.png'),
	(141, 3, 0, 5, '12', '12.png'), (142, 3, 0, 5, '13', '13.png'), (143, 3, 0, 6, '15', '15.png'),
	(144, 3, 0, 7, '20', '20.png'), (145, 3, 0, 8, '24', '24.png'), (146, 3, 0, 9, '30', '30.png'),
	(147, 7, 0, 0, '1', '1.png'), (148, 7, 0, 0, '2', '2.png'), (149, 7, 0, 0, '3', '3.png'),
	(150, 7, 0, 0, '4', '4.png'), (151, 7, 0, 0, '5', '5.png'), (152, 7, 0, 0, '6', '6.png'),
	(153, 65, 4, 0, '1', '1.png'), (154, 65, 4, 0, '2', '2.png'), (155, 65, 4, 0, '3', '3.png'),
	(156, 65, 5, 0, '4', '4.png'), (157, 65, 5, 0, '5', '5.png'), (158, 65, 5, 0, '6', '6.png');
